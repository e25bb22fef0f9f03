/*
 * Static helpers that build dialogs with one shared layout: a body at "Center" and a command area
 * styled "DialogCommandArea" at "South", holding buttons styled "DialogButton" whose listeners
 * call co on the dialog. The helpers differ in the kind of body they take and in whether they call
 * cm themselves. askConfirm also collects the button choice and returns it.
 */
package app.ui;

import com.codename1.r.e.b;
import com.codename1.r.g_2;
import com.codename1.r.o;
import com.codename1.r.q;
import com.codename1.r.s;

import java.util.ArrayList;
import java.util.List;

public class Dialogs {

    public static s showMessage(String title, String message) {
        return showDialog(title, message, true);
    }

    /**
     * With isMessage false, no OK button is added and cn is called instead of cm.
     */
    public static s showDialog(String title, String message, boolean isMessage) {
        final s dlg = new s(title);
        dlg.a(new com.codename1.r.e.a_2());

        // The body area is three rows by thirty columns.
        SafeTextArea txtBody = new SafeTextArea(message, 3, 30);

        txtBody.a_("DialogBody");
        txtBody.f(false);
        dlg.a("Center", txtBody);

        if (isMessage) {
            q qCmdArea = new q(new b(2));

            g_2 okBtn = new g_2("OK");
            okBtn.a_("DialogButton");
            okBtn.a(new com.codename1.r.b.b() {
                @Override
                public void a(com.codename1.r.b.a_2 evt) {
                    dlg.co();
                }
            });

            qCmdArea.a(okBtn);

            qCmdArea.a_("DialogCommandArea");
            dlg.a("South", qCmdArea);

            dlg.cm();
        } else {
            dlg.cn();
        }

        return dlg;
    }

    /**
     * Takes any o as the body and calls cm before returning, unlike showDialogWithContent.
     */
    public static s showDialogWithBody(String title, o body) {
        final s dlg = new s(title);
        dlg.a(new com.codename1.r.e.a_2());

        dlg.a("Center", body);

        q qCmdArea = new q(new b(2));

        g_2 okBtn = new g_2("OK");
        okBtn.a_("DialogButton");
        okBtn.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 evt) {
                dlg.co();
            }
        });

        qCmdArea.a(okBtn);

        qCmdArea.a_("DialogCommandArea");
        dlg.a("South", qCmdArea);

        dlg.cm();
        return dlg;
    }

    /**
     * Returns without calling cm, so the caller decides when the dialog is shown, as
     * BaseForm.showSyncStatus does.
     */
    public static s showDialogWithContent(String title, q body) {
        final s dlg = new s(title);
        dlg.a(new com.codename1.r.e.a_2());

        dlg.a("Center", body);

        q qCmdArea = new q(new b(2));

        g_2 okBtn = new g_2("OK");
        okBtn.a_("DialogButton");
        okBtn.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 evt) {
                dlg.co();
            }
        });

        qCmdArea.a(okBtn);
        qCmdArea.a_("DialogCommandArea");
        dlg.a("South", qCmdArea);

        return dlg;
    }

    public static boolean askConfirm(String title, String message) {
        // A list serves as a holder because the anonymous listeners can only capture effectively
        // final locals. Yes adds true and No adds false.
        final List<Boolean> results = new ArrayList<Boolean>();

        final s dlg = new s(title);
        dlg.a(new com.codename1.r.e.a_2());

        SafeTextArea txtBody = new SafeTextArea(message, 3, 30);
        txtBody.a_("DialogBody");
        txtBody.f(false);
        dlg.a("Center", txtBody);

        q qCmdArea = new q(new b(2));

        g_2 yesBtn = new g_2("Yes");
        yesBtn.a_("DialogButton");
        yesBtn.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 evt) {
                results.add(true);
                dlg.co();
            }
        });
        g_2 noBtn = new g_2("No");
        noBtn.a_("DialogButton");
        noBtn.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 evt) {
                results.add(false);
                dlg.co();
            }
        });

        qCmdArea.a(yesBtn);
        qCmdArea.a(noBtn);

        qCmdArea.a_("DialogCommandArea");
        dlg.a("South", qCmdArea);

        dlg.cm();

        // Only the first value added is returned, so the first button pressed decides the answer.
        return results.get(0);
    }

}
