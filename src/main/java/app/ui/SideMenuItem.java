/*
 * Abstract listener for toolbar menu entries whose subclasses supply the event method.
 * createButton builds a button from whichever of label and icon are set, registers this item as
 * the button's listener and applies the "SideMenuButton" style.
 */
package app.ui;

import com.codename1.r.ab;
import com.codename1.r.b.b;
import com.codename1.r.g_2;
import app.database.DbUtil;

public abstract class SideMenuItem implements b<com.codename1.r.b.a_2> {

    private ab icon;
    private String label;

    public SideMenuItem(String label) {
        this.label = label;
    }

    public g_2 createButton(){
        g_2 result;

        // The checks run from most to least complete, so a button gets both label and icon when
        // both exist and an empty button when neither does.
        if (!DbUtil.isEmpty(label) && icon != null) {
            result = new g_2(label, icon);
        } else if (!DbUtil.isEmpty(label)){
            result = new g_2(label);
        } else if (icon != null){
            result = new g_2(icon);
        } else {
            result = new g_2();
        }

        result.a(this);
        result.a_("SideMenuButton");

        return result;

    }

}
