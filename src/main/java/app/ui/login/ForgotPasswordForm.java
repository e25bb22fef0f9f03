/*
 * Asks for a username, posts it to the server with the FOTGOT_PASSWORD action, and reports the
 * outcome in a dialog. When the app starts at home and stored logins exist, the username field is
 * built from the saved usernames; otherwise a plain field is created. If the first reply row has
 * "s" equal to "0", the username is rejected. Any other value is treated as success and opens the
 * login form.
 */
package app.ui.login;

import app.core.AppBase;
import app.database.DbUtil;
import app.remote.WebServiceRequest;
import app.ui.BaseForm;
import app.ui.Dialogs;

import com.codename1.r.ab;
import com.codename1.r.af;
import com.codename1.r.ax;
import com.codename1.r.c_2;
import com.codename1.r.g_2;
import com.codename1.r.q;
import com.codename1.r.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgotPasswordForm extends BaseForm {

	private ax usernameField;
	private SavedLogins savedLogins;
	private ab logoImage;

	public ForgotPasswordForm(ab logoImage) {
		super("Forgot Password", false, true);
		this.logoImage = logoImage;
		buildContent();
		J();
	}

	@Override
	protected void buildContent() {
		this.a(new com.codename1.r.e.b(2));
		D(true);

		af logo = new af(
				DbUtil.scaleImage(logoImage, (Z() / 5) * 3, 0));
		logo.R().b(4);

		q logoContainer = new q(new com.codename1.r.e.b(2));
		logoContainer.r(logo);

		new af("Username").a_("EMCLoginLogo");

		if (AppBase.isStartAtHome()) {
			savedLogins = new SavedLogins();
			List<String> usernames = savedLogins.getUsernames();
			if (usernames != null && !usernames.isEmpty()) {
				String[] arr = new String[usernames.size()];
				for (int i = 0; i < usernames.size(); i++) {
					arr[i] = usernames.get(i);
				}
				usernameField = new c_2(arr);
				usernameField.g(1);
			}
		}

		// Reached when saved logins are not used or none were found, so the field is set for every
		// later use.
		if (usernameField == null) {
			usernameField = new ax();
			usernameField.g(1);
		}

		usernameField.i("Email Address");

		g_2 sendButton = new g_2("Send Password");
		sendButton.a(new com.codename1.r.b.b() {

			@Override
			public void a(com.codename1.r.b.a_2 ev) {
				if (DbUtil.isEmpty(usernameField.i())) {
					Dialogs.showMessage("Username",
							"Please enter your Username");
				} else {
					s progress = new com.codename1.f.a_2().c_();

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("user", usernameField.i());

					WebServiceRequest request = WebServiceRequest.create(true);
					List<Map<String, Object>> response = request
							.execute("FOTGOT_PASSWORD", params);

					// Progress is dismissed before any result dialog, on both the reply path and
					// the connection-failure path.
					progress.co();

					// Status 1 with a non-null list is the only case read as a reply, and only the
					// first row's "s" value decides the outcome.
					if (request.getStatus() == 1 && response != null) {
						String status = (String) response.get(0).get("s");
						if ("0".equals(status)) {
							Dialogs.showMessage(
									"Forgot Password",
									"Invalid username. Please check your username and try again.");
						} else {
							Dialogs.showMessage("Forgot Password",
									"Your login details have been emailed to you.");

							try {
								AppBase.getLoginForm().newInstance();
							} catch (Exception e) {
								Dialogs.showMessage("Login",
										"Failed to create Login form: "
												+ e.getMessage());
							}
						}

					} else {
						Dialogs.showMessage("Forgot Password",
								"Unable to connect to the server. Please check your device connectivity.");
					}
				}
			}
		});

		r(logoContainer);
		r(usernameField);
		r(sendButton);
	}
}
