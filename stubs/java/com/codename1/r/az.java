// Stand-in for Codename One's Toolbar (com.codename1.ui.Toolbar), on Swing: a bar (menu button "SideMenuOpen" at
// the left, title, command buttons at the right) above a side-menu panel "SideMenu" shown while open.
package com.codename1.r;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class az extends q {

    private final JPanel bar = new JPanel(new BorderLayout());
    private final JLabel title = new JLabel("", JLabel.CENTER);
    private final JPanel commands = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
    private final JPanel sideMenu = new JPanel();
    private JButton menuButton;

    public az() {
        super(new JPanel(new BorderLayout()));
        c.setName("Toolbar");
        title.setName("Title");
        commands.setOpaque(false);
        bar.add(title, BorderLayout.CENTER);
        bar.add(commands, BorderLayout.EAST);
        sideMenu.setName("SideMenu");
        sideMenu.setLayout(new BoxLayout(sideMenu, BoxLayout.Y_AXIS));
        sideMenu.setVisible(false);
        c.add(bar, BorderLayout.NORTH);
        c.add(sideMenu, BorderLayout.CENTER);
    }

    /** Title. */
    public void a(String text) {
        title.setText(text);
    }

    /** Adds a command button: name and icon are taken now; a press calls the command. */
    public void b(final n command) {
        ab icon = command.c();
        JButton button = new JButton(command.name, icon == null ? null : icon.icon());
        button.setName("TitleCommand");
        button.addActionListener(ev -> command.a(new com.codename1.r.b.a_2(command)));
        commands.add(button);
        J();
    }

    /** Adds an entry to the side menu, which a press of any entry closes. */
    public void c(o entry) {
        if (menuButton == null) {
            menuButton = new JButton("Menu");
            menuButton.setName("SideMenuOpen");
            menuButton.addActionListener(ev -> showMenu(!sideMenu.isVisible()));
            bar.add(menuButton, BorderLayout.WEST);
        }
        if (entry.c instanceof AbstractButton) {
            ((AbstractButton) entry.c).addActionListener(ev -> showMenu(false));
        }
        sideMenu.add(entry.c);
        J();
    }

    private void showMenu(boolean open) {
        sideMenu.setVisible(open);
        J();
    }
}
