/*
 * The constructor builds and opens the dialog unless headless. Replace All hands the three fields
 * to replaceAll and shows its count. replaceAll compiles the find text once, then pulls cells from
 * the listener until next() gives null, rewriting each one through replace. replace rebuilds a
 * cell match by match, filling the replacement's wildcards from toPattern's capture groups, one
 * group per wildcard.
 */
package com.rennovio.metasys.ui.component.findandreplacewithsimpleexpressions;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Find and replace over the cells a listener hands out. The find text is a simple expression:
 * '*' stands for any run of characters, '?' for one character, everything else for itself. Each
 * match in a cell is replaced by the replacement text; in the replacement, '*' and '?' give back
 * what the find text's wildcards matched, in order.
 */
public class FindAndReplaceWithSimpleExpressions extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final IFindAndReplaceListener listener;
    private final JTextField findField = new JTextField(20);
    private final JTextField replaceField = new JTextField(20);
    private final JCheckBox matchCase = new JCheckBox("Match case");
    private final JLabel status = new JLabel(" ");

    public FindAndReplaceWithSimpleExpressions(Frame owner, boolean modal, IFindAndReplaceListener listener)
    {
        super(owner, "Find and Replace", modal);
        this.listener = listener;
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel("Find:"));
        fields.add(findField);
        fields.add(new JLabel("Replace with:"));
        fields.add(replaceField);
        fields.add(matchCase);
        fields.add(status);
        JButton replaceAll = new JButton("Replace All");
        replaceAll.addActionListener(e -> status.setText(replaceAll(findField.getText(), replaceField.getText(), matchCase.isSelected()) + " replaced"));
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(replaceAll);
        buttons.add(close);
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(replaceAll);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
        if (!java.awt.GraphicsEnvironment.isHeadless())
        {
            setVisible(true);
        }
    }

    /**
     * Walks all cells once and replaces the matches.
     *
     * @return the number of cells changed
     */
    public int replaceAll(String find, String replacement, boolean caseSensitive)
    {
        // An empty find text would match everywhere, so it returns before asking the listener for
        // any cell.
        if (find == null || find.length() == 0)
        {
            return 0;
        }
        Pattern p = toPattern(find, caseSensitive);
        int changed = 0;
        for (String text = listener.next(); text != null; text = listener.next())
        {
            String result = replace(p, text, replacement);
            // Only changed cells are written back and counted, so the count is of cells, not of
            // matches.
            if (!result.equals(text))
            {
                listener.replace(result);
                changed++;
            }
        }
        return changed;
    }

    static Pattern toPattern(String find, boolean caseSensitive)
    {
        StringBuilder re = new StringBuilder();
        for (char c : find.toCharArray())
        {
            if (c == '*')
            {
                // This group is reluctant, so a middle '*' takes as little as it can: 'a*b' on
                // 'axbxb' matches 'axb', and the remaining 'xb' has no 'a'.
                re.append("(.*?)");
            }
            else if (c == '?')
            {
                re.append("(.)");
            }
            else
            {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // a trailing '*' takes the rest of the text
        String s = re.toString();
        if (find.endsWith("*"))
        {
            // Example: for 'ab*' on 'abcd' the last group becomes '(.*)', so the match is 'abcd'
            // with group 'cd', instead of 'ab' with an empty group.
            s = s.substring(0, s.length() - "(.*?)".length()) + "(.*)";
        }
        return Pattern.compile(s, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    static String replace(Pattern p, String text, String replacement)
    {
        Matcher m = p.matcher(text);
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (m.find())
        {
            // Example: find '*' on 'abc' matches the whole text, then finds an empty match at its
            // end; stopping here adds the replacement only once. An empty cell stops at once and
            // stays empty.
            if (m.end() == m.start() && m.start() >= text.length())
            {
                break;
            }
            out.append(text, last, m.start());
            // Wildcards in the replacement use the groups left to right and are copied as they
            // stand once the groups run out. Find 'a*c' with replacement '[*]' turns 'abbc' into
            // '[bb]'.
            int group = 1;
            for (char c : replacement.toCharArray())
            {
                if ((c == '*' || c == '?') && group <= m.groupCount())
                {
                    out.append(m.group(group++));
                }
                else
                {
                    out.append(c);
                }
            }
            last = m.end();
            // After an empty match, the next character is copied and the search region starts past
            // it, so find cannot return the same empty match again.
            if (m.end() == m.start())
            {
                if (last < text.length())
                {
                    out.append(text.charAt(last));
                }
                last++;
                if (last > text.length())
                {
                    break;
                }
                m.region(last, text.length());
            }
        }
        // Copies the text after the last match. With no match at all this copies the whole cell,
        // so replaceAll sees no change.
        if (last < text.length())
        {
            out.append(text.substring(last));
        }
        return out.toString();
    }
}
