package jae.datamining.health;

import app.core.AppBase;

/**
 * Splash screen displayed during application startup.
 */
public class SplashForm extends app.ui.splash.SplashForm {

    /**
     * Builds the splash screen with the backdrop image and duration.
     */
    public SplashForm() {
        // The backdrop comes from the theme resources, with 3 passed as the display duration.
        super(AppBase.getThemeResources().e("SplashScreen.png"), 3);
    }   
}
