/*
 * Abstract source of side-menu entries in main, secondary and footer lists, each supplied by a
 * subclass; AppBase stores one via setMenuProvider.
 */
package app.core;

import app.ui.SideMenuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionProvider {

    private List<SideMenuItem> items = new ArrayList<SideMenuItem>();

    public abstract List<SideMenuItem> getMainItems();

    public abstract List<SideMenuItem> getSecondaryItems();

    public abstract List<SideMenuItem> getFooterItems();

}
