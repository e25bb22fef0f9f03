/*
 * Abstract login screen: subclasses supply onLoginSuccess, which receives the first row of the
 * server reply. The constructor builds the widgets and only then replaces the default APP_LOGIN
 * action when a non-empty name is given. This works because the button listener reads the action
 * field only when clicked. Log In checks the server config and validates input, then sends the
 * username, password and a device id. On success it stores credentials and settings, calls
 * onLoginSuccess, registers the session, starts sync timers and opens the next form.
 */
package app.ui.login;

import app.core.AppBase;
import app.billing.SubscriptionManager;
import app.database.DbUtil;
import app.remote.WebServiceRequest;
import app.settings.AppSettings;
import app.ui.BaseForm;
import app.ui.Dialogs;
import app.ui.SafeTextField;
import app.ui.ServerDetailsForm;

import com.codename1.r.ab;
import com.codename1.r.af;
import com.codename1.r.ax;
import com.codename1.r.c_2;
import com.codename1.r.g_2;
import com.codename1.r.q;
import com.codename1.r.s;
import com.codename1.r.t;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LoginForm extends BaseForm {

	private ax usernameField;
	private SafeTextField passwordField;
	private SavedLogins savedLogins;
	private String loginAction = "APP_LOGIN";
	private ab logoImage;

	public LoginForm(ab logoImage, boolean backBtn, String loginAction) {
		super("Login", backBtn, false);
		this.logoImage = logoImage;
		buildContent();

		t.c().ai();
		J();

		if (!DbUtil.isEmpty(loginAction)) {
			this.loginAction = loginAction;
		}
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

		new af("Email Address").a_("EMCLoginLogo");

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

		if (usernameField == null) {
			usernameField = new ax();
			usernameField.g(1);
		}

		// Fill in the stored password when a saved username is picked
		usernameField.a(new com.codename1.r.b.e() {

			@Override
			public void a(int type, int index) {
				if (AppBase.isStartAtHome()) {
					String username = usernameField.i();
					if (!DbUtil.isEmpty(username)) {
						String password = savedLogins.getPassword(username);
						if (!DbUtil.isEmpty(password)) {
							passwordField.a(password);
						}
					}
				}
			}
		});

		usernameField.i("Email Address");

		new af("Password").a_("EMCLoginLogo");

		passwordField = new SafeTextField();
		passwordField.g(65536);
		passwordField.i("Password");

		g_2 loginButton = new g_2("Log In");
		loginButton.a(new com.codename1.r.b.b() {

			@Override
			public void a(com.codename1.r.b.a_2 ev) {

				// Config is loaded lazily on the first click if it is not loaded yet, before host,
				// port and company id are checked.
				if (!AppBase.isServerConfigLoaded()) {
					AppBase.loadServerConfig();
				}

				// If any of the three is still empty, the server details form is opened and this
				// click ends without a request.
				if (DbUtil.isEmpty(AppBase.getServerHost())
						|| DbUtil.isEmpty(AppBase.getServerPort())
						|| DbUtil.isEmpty(AppBase.getCompanyId())) {
					Dialogs.showMessage("Host Details",
							"Please set host details first.");
					new ServerDetailsForm();
					return;
				}

				if (DbUtil.isEmpty(usernameField.i())) {
					Dialogs.showMessage("Email Address",
							"Please enter your Email Address");
				} else if (DbUtil.isEmpty(passwordField.i())) {
					Dialogs.showMessage("Password", "Please enter your Password");
				} else {
					s progress = new com.codename1.f.a_2().c_();

					String udid = t.c().ai();
					// When no id comes back, a fallback is a prefix plus the current time in
					// milliseconds, so each such attempt sends a different value. The prefix is
					// "Simulator" when t.c().ak() is true, otherwise the value of t.c().Z().
					if (DbUtil.isEmpty(udid)) {
						if (t.c().ak()) {
							udid = "Simulator-" + System.currentTimeMillis();
						} else {
							udid = t.c().Z() + "-"
									+ System.currentTimeMillis();
						}
					}

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("username", usernameField.i());
					params.put("password", passwordField.i());
					params.put("udid", udid);

					WebServiceRequest request = WebServiceRequest
							.create(true);
					List<Map<String, Object>> response = request.execute(
							loginAction, true, params);

					// Status 1 with a non-null list counts as a reply. An "error" key in the first
					// row marks a rejected login, and its text becomes the dialog message.
					if (request.getStatus() == 1 && response != null) {
						Map<String, Object> parsed = response.get(0);

						if (parsed.containsKey("error")) {
							progress.co();
							Dialogs.showMessage("Login Failed",
									(String) parsed.get("error"));
						} else {
							// Saving to the stored logins uses the same start-at-home check that
							// decided whether savedLogins was created.
							if (AppBase.isStartAtHome()) {
								savedLogins.save(usernameField.i(), passwordField.i());
							}

							AppSettings.setRememberLogin(true);
							AppSettings.setAppUserName(usernameField.i());
							AppSettings.setAppPassword(passwordField.i());
							// sessionId must arrive as a Double; it is truncated to a long and
							// stored as text, so 12345.0 becomes "12345".
							AppSettings.setAuthToken(String.valueOf(((Double) parsed.get("sessionId"))
									.longValue()));
							AppSettings.refreshSettings();

							// Settings are stored and refreshed before this call, so the subclass
							// runs after the new credentials and token are in place.
							onLoginSuccess(parsed);

							AppBase.registerSession();

							progress.co();

							if (AppBase.getDatabase() != null) {
								AppBase.getDatabase().onClosed();
							}

							try {
								// The onboarding form wins when one is set and not skipped.
								// Otherwise a configured first-run form lets the subscription
								// check choose between home and first run, and without one home
								// opens.
								if (AppBase.getOnboardingForm() != null && !AppBase.isSkipOnboarding()) {
									AppBase.getOnboardingForm().newInstance();
								} else if (AppBase.getFirstRunForm() != null) {
									SubscriptionManager.registerPurchase();
									if (SubscriptionManager.hasSubscription()) {
										AppBase.getHomeForm().newInstance();
									} else {
										AppBase.getFirstRunForm().newInstance();
									}
								} else {
									AppBase.getHomeForm().newInstance();
								}
							} catch (Exception e) {
								Dialogs.showMessage("Home Screen",
										"Failed to build form: " + e.getMessage());
							}

							// Sync timers start even when building the next form failed, because
							// the catch only shows a dialog.
							AppBase.startSyncTimers(true);
						}
					} else {
						progress.co();
						Dialogs.showMessage("Login Failed",
								"Unable to connect to the server. Please check your device connectivity.");
					}
				}
			}
		});

		g_2 registerButton = new g_2("Register");
		registerButton.a(new com.codename1.r.b.b() {

			@Override
			public void a(com.codename1.r.b.a_2 ev) {
				try {
					AppBase.getRegisterForm().newInstance();
				} catch (Exception e) {
					Dialogs.showMessage("Register",
							"Failed to create Register form: " + e.getMessage());
				}
			}
		});

		g_2 forgotPasswordButton = new g_2("Forgot Password");
		forgotPasswordButton.a(new com.codename1.r.b.b() {

			@Override
			public void a(com.codename1.r.b.a_2 ev) {
				new ForgotPasswordForm(logoImage);
			}
		});

		r(logoContainer);
		r(usernameField);
		r(passwordField);
		r(loginButton);
		r(forgotPasswordButton);

		// The register button is always built but only added when a register form is configured.
		if (AppBase.getRegisterForm() != null) {
			r(registerButton);
		}
	}

	public abstract void onLoginSuccess(Map<String, Object> response);
}
