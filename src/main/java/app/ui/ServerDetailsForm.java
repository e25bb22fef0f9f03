/*
 * Form for entering the company ID, server host and port, prefilled from AppBase. The load button
 * requests a remote list and fills host and port from the line whose prefix matches the company
 * ID. Save checks that all three fields are set, stores the trimmed values in AppBase, persists
 * them with saveConnectionDetails, and then calls newInstance on AppBase.getLoginForm(). Back
 * calls newInstance the same way without saving.
 */
package app.ui;

import app.core.AppBase;
import app.database.DbUtil;
import app.remote.WebServiceRequest;
import com.codename1.i.w;
import com.codename1.r.af;
import com.codename1.r.ax;
import com.codename1.r.g_2;
import com.codename1.r.q;

import java.io.IOException;
import java.io.InputStream;

public class ServerDetailsForm extends BaseForm {

	public ServerDetailsForm(){
		// Back is disabled, so the inherited toolbar shows the sync status command instead of a
		// back command.
		super("Server Details", true, false);
		// Content is built here as well as by the inherited cl, which clears it and builds it
		// again.
		buildContent();
		J();
	}

	@Override
	protected void buildContent() {
		a(new com.codename1.r.e.a_2());

		af lblCompanyId=new af("Company ID");
        lblCompanyId.R().e(0xFF6600);

        af lblServerIP = new af("Server IP");
        lblServerIP.R().e(0xFF6600);

        af lblServerPort = new af("Server Port");
        lblServerPort.R().e(0xFF6600);

        q centerPanel=new q(new com.codename1.r.e.b(2));

        final ax txtCompanyId=new ax();
        if (!DbUtil.isEmpty(AppBase.getCompanyId())) {
        	txtCompanyId.a(AppBase.getCompanyId());
        }

        final ax txtHost=new ax();
        if (!DbUtil.isEmpty(AppBase.getServerHost())) {
        	txtHost.a(AppBase.getServerHost());
        }

        final ax txtPort=new ax();
        if (!DbUtil.isEmpty(AppBase.getServerPort())) {
        	txtPort.a(AppBase.getServerPort());
        }

        g_2 loadDetails = new g_2("Load Sever Details");
        loadDetails.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
            	final String companyId=txtCompanyId.i();
            	if (DbUtil.isEmpty(companyId)) {
            		Dialogs.showMessage("Server Details", "Please enter your Company ID first.");
            	} else {
            		WebServiceRequest request=new WebServiceRequest(true) {

						@Override
						protected String buildUrl() {
							return "https://config.example/mech/server-details.emc";
						}

						@Override
						protected void a(InputStream input)
								throws IOException {
							// The whole response is read into memory and decoded with the platform
							// default charset before it is broken into lines.
							byte[] buffer=w.b(input);
							String servers=new String(buffer);
							String[] serverList=w.b(servers, "\n");
							// Each line is "<company id>:<host>:<port>"
							for(String server:serverList) {
								// Matching ignores case, so company ID abc matches a line starting
								// "ABC:". Only a line that yields exactly three pieces fills the
								// fields and stops the loop; other matches are skipped and the
								// search goes on.
								if (server.toLowerCase().startsWith(companyId.toLowerCase() + ":")) {
									String[] serverInfo=w.b(server,":");
									if (serverInfo.length==3) {
										txtCompanyId.a(companyId.toUpperCase());
										txtHost.a(serverInfo[1]);
										txtPort.a(serverInfo[2]);
										break;
									}
								}
							}
							pending=false;
						}

						@Override
						public void R() {
							// Cancel, error and completion all just call p(), with no message
							// to the user.
							p();
						}

						@Override
						public void onError(String error) {
							p();
						}

						@Override
						public void onComplete() {
							p();
						}

            		};
            		// Cleared first, so only a matching line fills them again.
            		txtHost.a("");
            		txtPort.a("");
            		request.execute(null, null);

            		if (DbUtil.isEmpty(txtHost.i())) {
            			Dialogs.showMessage("Server Details", "No server details found for your compny.");
            		}
            	}
            }
        });

        centerPanel.r(lblCompanyId);
        centerPanel.r(txtCompanyId);
        centerPanel.r(loadDetails);
        centerPanel.r(new af(" "));

        centerPanel.r(lblServerIP);
        centerPanel.r(txtHost);

        centerPanel.r(lblServerPort);
        centerPanel.r(txtPort);

        b("Center", centerPanel);

        final g_2 btnSave=new g_2("Save");
        btnSave.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
            	// Fields are checked in the order host, port, company ID, and only the first empty
            	// one is reported.
            	if (DbUtil.isEmpty(txtHost.i())) {
            		Dialogs.showMessage("Server IP", "Please set your Server IP");
            	} else if (DbUtil.isEmpty(txtPort.i())) {
            		Dialogs.showMessage("Server Port", "Please set your Server Port");
            	} else if (DbUtil.isEmpty(txtCompanyId.i())) {
            		Dialogs.showMessage("Company ID", "Please set your Company ID");
            	} else {
            		String host=txtHost.i();
            		host=host.trim();
            		String port=txtPort.i();
            		port=port.trim();
            		String companyId=txtCompanyId.i();
            		// For example, " abc " is stored as "ABC". Host and port are only trimmed.
            		companyId=companyId.toUpperCase();
            		companyId=companyId.trim();
            		AppBase.setServerHost(host);
            		AppBase.setServerPort(port);
            		AppBase.setCompanyId(companyId);
            		// The setters run before saveConnectionDetails, so the values just entered are
            		// the ones persisted.
            		AppBase.saveConnectionDetails();
            		try {
                        // If construction throws, the message shows the exception text and this
                        // form stays open with the details already saved.
                        AppBase.getLoginForm().newInstance();
                    } catch (Exception e) {
                        Dialogs.showMessage("Login", "Failed to construct login form: " + e.getMessage());
                    }
            	}
            }
        });

        // Edits made on this form are not stored when going back.
        final g_2 btnBack=new g_2("Back");
        btnBack.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                try {
                    AppBase.getLoginForm().newInstance();
                } catch (Exception e) {
                    Dialogs.showMessage("Login", "Failed to construct login form: " + e.getMessage());
                }
            }
        });

        	q qCmdArea=new q(new com.codename1.r.e.b(2));
        	qCmdArea.r(btnSave);
        	qCmdArea.r(btnBack);
        b("South", qCmdArea);
	}

}
