/*
 * Shows a scaled splash image and, after the given number of seconds, routes to the first real
 * screen. The Runnable is handed to com.codename1.r.k.e with seconds * 1000 milliseconds, so 3
 * seconds gives 3000. With a login form configured, a remembered login on a start-at-home app goes
 * straight to home or first run; otherwise the login form opens. Without a login form, home opens
 * directly.
 */
package app.ui.splash;

import app.billing.SubscriptionManager;
import app.core.AppBase;
import app.database.DbUtil;
import app.settings.AppSettings;
import app.ui.BaseForm;
import app.ui.Dialogs;

import com.codename1.r.ab;
import com.codename1.r.af;
import com.codename1.r.t;

public class SplashForm extends BaseForm {

	private ab splashImage;

	public SplashForm(ab splashImage, int seconds) {
		super("", false, false, false);
		this.splashImage = splashImage;

		new com.codename1.r.k.e(new Runnable() {

			@Override
			public void run() {

				if (AppBase.getLoginForm() != null) {
					
					// Unlike the login button path, sync timers start before the next form is
					// built, and no onboarding check is made.
					if (AppBase.isStartAtHome() && AppSettings.isRememberLogin()) {
						if (AppBase.getDatabase() != null) {
							AppBase.getDatabase().onClosed();
						}

						AppBase.startSyncTimers(true);

						try {
							// A configured first-run form makes the subscription check decide
							// between home and first run.
							if (AppBase.getFirstRunForm() != null) {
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
					} else {
						try {
							AppBase.getLoginForm().newInstance();
						} catch (Exception e) {
							e.printStackTrace();
							Dialogs.showMessage("Login",
									"Failed to build form: " + e.getMessage());
						}
					}
					
				} else {
					if (AppBase.getDatabase() != null) {
						AppBase.getDatabase().onClosed();
					}

					try {
						AppBase.getHomeForm().newInstance();
					} catch (Exception e) {
						Dialogs.showMessage("Home Screen",
								"Failed to build form: " + e.getMessage());
					}
				}
			}
		}).a(seconds * 1000, false, this);

		buildContent();
	}

	@Override
	protected void buildContent() {
		this.a(new com.codename1.r.e.e());
		a(false);

		af splash = new af(
				DbUtil.scaleImage(splashImage, t.c().D(), 0));
		splash.a_("Splash");
		splash.R().b(4);

		r(splash);

		a_("NONE");
	}
}
