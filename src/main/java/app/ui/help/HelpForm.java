/*
 * Shows a help page by passing the stored page name, prefixed with a slash, to the component
 * placed in the form's centre. An IOException from that call only produces a dialog, and the form
 * is still shown.
 */
package app.ui.help;

import app.ui.BaseForm;
import app.ui.Dialogs;

import com.codename1.r.e_2;

import java.io.IOException;

public class HelpForm extends BaseForm {

	private String pageName;

	public HelpForm(String pageName) {
		super("Help", false, true);
		this.pageName = pageName;
		buildContent();
		J();
	}

	@Override
	protected void buildContent() {
		e_2 browser = new e_2();
		try {
			browser.c("/" + pageName);
		} catch (IOException e) {
			Dialogs.showMessage("Help", "Unable to load the help page: " + e.getMessage());
		}
		a(new com.codename1.r.e.a_2());
		b("Center", browser);
	}
}
