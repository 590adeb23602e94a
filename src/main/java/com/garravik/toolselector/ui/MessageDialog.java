/*
 * Modal message box that shows a multi-line text with an OK button. setVisible(true) blocks until
 * the user presses OK or closes the window.
 */
package com.garravik.toolselector.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MessageDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JTextArea text = new JTextArea();

    public MessageDialog(String title) {
        super((Frame) null, title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        text.setEditable(false);
        text.setOpaque(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);

        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
    }

    /**
     * Sets the text shown in the dialog and sizes the dialog to fit it.
     * @param message
     */
    public void setMessage(String message) {
        text.setText(message);
        pack();
        setLocationRelativeTo(null);
    }
}
