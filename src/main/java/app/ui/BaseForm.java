/*
 * Base for the app's screens. The constructor stores the title and flags, sets a layout, builds
 * the toolbar when asked, calls J and cm, and then registers itself with AppBase as the current
 * form. The form that was current before this one is kept in previousForm, and both goBack and the
 * cN command return to it by calling cl on it. Subclasses supply buildContent, which cl reruns on
 * a cleared content pane each time, and may override getHelpUrl to add a help command.
 */
package app.ui;

import app.settings.AppSettings;
import app.core.AppBase;
import app.core.SectionProvider;
import app.database.DbUtil;
import app.ui.help.HelpForm;
import com.codename1.r.ab;
import com.codename1.r.af;
import com.codename1.r.az;
import com.codename1.r.g_2;
import com.codename1.r.n;
import com.codename1.r.q;
import com.codename1.r.s;
import com.codename1.r.t;
import com.codename1.r.y;

public abstract class BaseForm extends y {

    private s statusDialog;
    /**
     * The field initializer runs after super(title) but before the constructor reaches
     * AppBase.setCurrentForm(this), so it holds the form that was current before this one, or null
     * for the first form.
     */
    private y previousForm=AppBase.getCurrentForm();
    /**
     * Theme resources supply the back.png and question-mark.png icons used in the toolbar.
     */
    protected com.codename1.r.k.d resources = AppBase.getThemeResources();

    private String title;
    private boolean menuEnabled;
    private boolean toolbarEnabled;
    private boolean backEnabled;

    public BaseForm(String title, boolean menuEnabled, boolean backEnabled) {
        this(title, menuEnabled, backEnabled, true);
    }

    public BaseForm(String title, boolean menuEnabled, boolean backEnabled, boolean toolbarEnabled){
        super(title);
        this.title = title;
        this.menuEnabled = menuEnabled;
        this.toolbarEnabled = toolbarEnabled;
        this.backEnabled = backEnabled;
        D(true);

        initLayout();

        // When false, no toolbar is added at all, so the menu, help, back and status commands
        // built in buildToolbar are all absent.
        if (toolbarEnabled) {
            buildToolbar(menuEnabled, backEnabled);
        }

        this.J();

        cm();
        // Registering last means any BaseForm constructed after this one captures it as its
        // previousForm.
        AppBase.setCurrentForm(this);
    }

    private void initLayout(){
        a(new com.codename1.r.e.b(2));
    }

    /**
     * Commands are added in a fixed order: section items, footer items, Force Sync and Log Out,
     * then help, then either back or the status command.
     */
    private void buildToolbar(boolean showMenu, boolean showBack){
        az toolbar= new az();
        a(toolbar);

        toolbar.a(title);

        // getMenu returns AppBase.getMenuProvider(), so a null provider means no menu commands at
        // all, even when showMenu is true.
        if (showMenu && getMenu() != null){
            // A remembered login adds the main items and otherwise the secondary items, while
            // footer items are added in both cases.
            if (AppSettings.isRememberLogin()) {
                //Online Sections Menu
                if (getMenu().getMainItems() != null) {
                    for (SideMenuItem mi : getMenu().getMainItems()) {
                        toolbar.c(mi.createButton());
                    }
                }
            }else{
                //Offline Sections Menu
                if (getMenu().getSecondaryItems() != null) {
                    for (SideMenuItem mi : getMenu().getSecondaryItems()) {
                        toolbar.c(mi.createButton());
                    }
                }
            }
            //Utilities Menu
            if (getMenu().getFooterItems() != null) {
                for (SideMenuItem mi : getMenu().getFooterItems()) {
                    toolbar.c(mi.createButton());
                }
            }

            //Logout Commands
            if (AppSettings.isRememberLogin()){
                //Sync Menu
                if(AppBase.isSyncEnabled() && AppBase.getSyncMode()!= 0){
                    toolbar.c(new SideMenuItem("Force Sync"){
                        @Override
                        public void a(com.codename1.r.b.a_2 evt) {
                            AppBase.forceSync(false);
                        }
                    }.createButton());
                }
                //Logout
                toolbar.c(new SideMenuItem("Log Out"){
                    @Override
                    public void a(com.codename1.r.b.a_2 evt) {
                        AppBase.logout();
                    }
                }.createButton());
            }
        }

        // The help command is added only when getHelpUrl is non-empty when the toolbar is built,
        // and the base version returns null, so only subclasses that override it get one.
        if (!DbUtil.isEmpty(getHelpUrl())) {
            toolbar.b(new n(null) {
                @Override
                public ab c() {
                    // The icon side is one tenth of t.c().D(), so 1080 gives a 108 by 108 icon,
                    // and it is recomputed on each call to c().
                    int size=t.c().D()/10;
                    return resources.e("question-mark.png").b(size,size);
                }

                @Override
                public void a(com.codename1.r.b.a_2 evt) {
                    super.a(evt);
                    // The URL is read again on click, and the literal string "null" counts as
                    // missing, which shows a message instead of opening HelpForm.
                    String helpUrl = getHelpUrl();
                    if (!DbUtil.isEmpty(helpUrl) && !"null".equals(helpUrl)) {
                        new HelpForm(helpUrl);
                    } else {
                        Dialogs.showMessage("Help", "Help file not found.");
                    }
                }
            });
        }

        //Back button, or a sync status button when there is no back navigation
        if (showBack) {
            // With no previous form, the first screen gets no back command even when showBack is
            // true.
            if(previousForm != null) {
                n backCommand = new n("") {
                    @Override
                    public void a(com.codename1.r.b.a_2 evt) {
                        goBack();
                    }
                };
                int size=t.c().D()/10;
                backCommand.a(resources.e("back.png").b(size,size));
                toolbar.b(backCommand);
                // The icon is set before b adds the command to the toolbar and then cleared, and
                // the same command is then passed to d.
                backCommand.a((ab) null);
                d(backCommand);
            }
        } else {
            // The icon comes from AppBase.getStatusIcon() on every call to c(), so it follows the
            // current status without rebuilding the toolbar.
            toolbar.b(new n(null) {
                public ab c(){
                    return AppBase.getStatusIcon();
                }
                public void a(com.codename1.r.b.a_2 evt) {
                    showSyncStatus();
                }
            });
            d(new n(""));
        }
    }

    public SectionProvider getMenu() {
        return AppBase.getMenuProvider();
    }

    protected abstract void buildContent();

    /**
     * The content pane is cleared before buildContent, so subclasses must build their whole
     * content on every call rather than add to what is there.
     */
    public void cl(){
        q().h();
        buildContent();
        super.cl();
        this.J();
        AppBase.setCurrentForm(this);
    }

    /**
     * Does nothing when there is no previous form. A previous BaseForm rebuilds its content,
     * because its cl reruns buildContent.
     */
    public void goBack() {
        if (previousForm != null) {
            previousForm.cl();
        }
    }

    /**
     * Returns null when backEnabled is false. Otherwise the command does the same as goBack.
     */
    @Override
    public n cN() {
        return backEnabled ? new n("") {
            public void a(com.codename1.r.b.a_2 evt) {
                if (previousForm != null) {
                    previousForm.cl();
                }
            }
        } : null;
    }

    /**
     * The default null means no help command is added.
     */
    public String getHelpUrl() {
        return null;
    }

    /**
     * The title comes from the connection status: 0 is Online, 1 is Bussy, 2 is Offline, and any
     * other value leaves it empty. The body lists the message and backup buttons, then the
     * download and upload times, with "Awaiting" text when no time has been recorded.
     */
    protected void showSyncStatus() {
        statusDialog = null;

        String statusTitle = "";
        switch (AppBase.getConnectionStatus()) {
            case 0:
                statusTitle = "Online";
                break;
            case 1:
                statusTitle = "Bussy";
                break;
            case 2:
                statusTitle = "Offline";
                break;
            default:
                break;
        }

        q qStatus = new q(new com.codename1.r.e.b(2));

        g_2 viewMessages = new g_2("View Messages");
        viewMessages.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 evt) {
                AppBase.showMessages();
            }
        });

        g_2 backupData = new g_2("Backup Data");
        backupData.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 evt) {
                AppBase.getDatabase().uploadBackup();
            }
        });

        qStatus.r(new af(" "));

        qStatus.r(viewMessages);
        qStatus.r(backupData);

        qStatus.r(new af("Download"));
        if (AppBase.getLastActivity() == null) {
            qStatus.r(new af("Awaiting Download"));
        } else {
            qStatus.r(new af(DbUtil.formatDate(AppBase.getLastActivity())));
            qStatus.r(new af(DbUtil.formatTime(AppBase.getLastActivity())));
        }

        qStatus.r(new af(" "));

        qStatus.r(new af("Upload"));
        if (AppBase.getLastSync() == null) {
            qStatus.r(new af("Awaiting Upload"));
        } else {
            qStatus.r(new af(DbUtil.formatDate(AppBase.getLastSync())));
            qStatus.r(new af(DbUtil.formatTime(AppBase.getLastSync())));
        }

        // qStatus is wrapped in a second container at "Center" before it is handed to the dialog.
        q c = new q(new com.codename1.r.e.a_2());
        c.b("Center", qStatus);

        // showDialogWithContent returns without calling cm on the dialog, so the call is made
        // here.
        statusDialog = Dialogs.showDialogWithContent(statusTitle, c);
        statusDialog.cm();
    }

}
