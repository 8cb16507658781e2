package com.rennovio.metasys.ui.component.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.command.Parameter;
import com.rennovio.domain.core.BooleanPointer;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.DomainString;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.domain.getcommandview.CommandViewData;
import com.rennovio.framework.i18n.LangStringResources;

/**
 * The commands an item takes, as the server's command view lists them, with the text the command
 * view shows for each command and parameter.
 */
public class DefaultCVModel
{
    private final CommandViewData data;
    private final List<Command> commands = new ArrayList<Command>();

    public DefaultCVModel(CommandViewData data)
    {
        this.data = data;
        if (data != null && data.getCommandList() != null && data.getCommandList().getCommandDefns() != null
                && data.getCommandList().getCommandDefns().getCommands() != null)
        {
            commands.addAll(data.getCommandList().getCommandDefns().getCommands());
        }
    }

    public CommandViewData getData() { return data; }

    public List<Command> getCommands() { return Collections.unmodifiableList(commands); }

    public int getCommandCount() { return commands.size(); }

    public Command getCommand(int index) { return commands.get(index); }

    /** @return the command's name: its enumeration text when the server sent one, else a label made from its id */
    public static String getLabel(Command c)
    {
        if (c.getEnum() != null && c.getEnum().getContent() != null && c.getEnum().getContent().length() > 0)
        {
            return c.getEnum().getContent();
        }
        return LangStringResources.getString("CommandView.Command") + " " + c.getId();
    }

    /** @return the parameters of a command (none: empty) */
    public static List<Parameter> getParameters(Command c)
    {
        if (c.getParameters() == null || c.getParameters().getParameter() == null)
        {
            return Collections.emptyList();
        }
        return c.getParameters().getParameter();
    }

    /** @return a parameter value as text */
    public static String valueText(Data d)
    {
        Object v = d == null ? null : d.getCurrentValue();
        if (v instanceof DomainString)
        {
            return ((DomainString) v).getString();
        }
        if (v instanceof FloatPointer)
        {
            return String.valueOf(((FloatPointer) v).getValue());
        }
        if (v instanceof BooleanPointer)
        {
            return String.valueOf(((BooleanPointer) v).getValue());
        }
        if (v instanceof com.rennovio.domain.core.IntegerPointer)
        {
            return String.valueOf(((com.rennovio.domain.core.IntegerPointer) v).getValue());
        }
        return v == null ? "" : v.toString();
    }

    /**
     * @return a value of the same kind as the template (a number, a truth value or text) read from text
     * @throws NumberFormatException when the template is a number and the text isn't
     */
    public static Data valueOf(Data template, String text)
    {
        Data d = new Data();
        Object v = template == null ? null : template.getCurrentValue();
        if (v instanceof FloatPointer)
        {
            d.setFloatVal(new FloatPointer(Float.parseFloat(text.trim())));
        }
        else if (v instanceof BooleanPointer)
        {
            d.setBooleanVal(new BooleanPointer(Boolean.parseBoolean(text.trim())));
        }
        else if (v instanceof com.rennovio.domain.core.IntegerPointer)
        {
            d.setUnsignedShort(Integer.parseInt(text.trim()));
        }
        else
        {
            d.setString(text);
        }
        return d;
    }
}
