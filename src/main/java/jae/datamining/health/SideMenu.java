/*
 * Supplies the side menu's main entries. Home opens a new HomeForm with whatever date settings
 * HealthSession holds. Refresh first resets the session to the current date and time with
 * useCurrent "Yes", then opens HomeForm. The secondary and footer sections are returned empty.
 */
package jae.datamining.health;

import app.core.AppBase;
import app.core.SectionProvider;
import app.database.DbUtil;
import app.ui.SideMenuItem;

import jae.datamining.session.HealthSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Defines navigation items shown in the side menu.
 */
public class SideMenu extends SectionProvider {

    public com.codename1.r.k.d theme;

    @Override
    public List<SideMenuItem> getMainItems() {
        
        theme = AppBase.getThemeResources(); 
        List<SideMenuItem> items = new ArrayList<>();        
        items.add(new SideMenuItem("Home") {
            @Override
            public void a(com.codename1.r.b.a_2 ev) {
                new HomeForm();
            }
        });
         items.add(new SideMenuItem("Refresh") {
            @Override
            public void a(com.codename1.r.b.a_2 ev) {                
                // The reset must come before the form is created, because the HomeForm constructor
                // sends these session values with its getFactories request.
                Calendar timeStamp = Calendar.getInstance();
                HealthSession.atDate = DbUtil.formatDate(timeStamp.getTime());
                HealthSession.atTime = DbUtil.formatTime(timeStamp.getTime());
                HealthSession.useCurrent = "Yes";
                new HomeForm();
            }
        });
        return items;
    }

    @Override
    public List<SideMenuItem> getSecondaryItems() {
        List<SideMenuItem> items = new ArrayList<>();        
        return items;
    }

    @Override
    public List<SideMenuItem> getFooterItems() {
        List<SideMenuItem> items = new ArrayList<>();        
        return items;
    }

    
}
