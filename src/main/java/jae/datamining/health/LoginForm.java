package jae.datamining.health;

import app.core.AppBase;

import java.util.Map;

/**
 * Login screen for the application.
 */
public class LoginForm extends app.ui.login.LoginForm {

    /**
     * Configures the header image.
     */
    public LoginForm() {
        // The header logo is loaded from the theme resources.
        super(AppBase.getThemeResources().e("JAE_logo.png"), false, "login");
    }

    @Override
    public void onLoginSuccess(Map<String, Object> result) {
        // No further action after login
    }
}
