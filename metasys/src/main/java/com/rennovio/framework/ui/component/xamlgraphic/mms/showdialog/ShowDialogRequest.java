/*
 * Describes a dialog to open as a name plus an ordered parameter list, and holds its own encoder
 * as a static anonymous StreamEncoder. That encoder writes the name with a presence flag, then the
 * parameter count, then each parameter.
 */
package com.rennovio.framework.ui.component.xamlgraphic.mms.showdialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.rennovio.bacnet.BACnetEncoder;
import com.rennovio.framework.ui.component.xamlgraphic.mms.StreamEncoder;

/**
 * The page asks Java to open a dialog: its name ("command") and its parameters (the item first).
 */
public class ShowDialogRequest
{
    public static final BACnetEncoder<ShowDialogRequest> INSTANCE = new StreamEncoder<ShowDialogRequest>()
    {
        protected void write(DataOutputStream out, ShowDialogRequest v) throws IOException
        {
            writeString(out, v.name);
            out.writeInt(v.parameterList.length);
            for (String p : v.parameterList)
            {
                writeString(out, p);
            }
        }

        protected ShowDialogRequest read(DataInputStream in) throws IOException
        {
            String name = readString(in);
            int n = in.readInt();
            // Counts outside 0 to 1000 are refused before the array is made. A bad count therefore
            // fails as an IOException, which decode turns into a BACnetException, instead of
            // causing a huge or negative allocation.
            if (n < 0 || n > 1000)
            {
                throw new IOException("Bad parameter count " + n);
            }
            String[] params = new String[n];
            for (int i = 0; i < n; i++)
            {
                params[i] = readString(in);
            }
            return new ShowDialogRequest(name, params);
        }
    };

    private final String name;
    private final String[] parameterList;

    public ShowDialogRequest(String name, String[] parameterList)
    {
        this.name = name;
        // A null list becomes an empty array, so the encoder can always take its length; any other
        // array is stored as given.
        this.parameterList = parameterList == null ? new String[0] : parameterList;
    }

    public String getName() { return name; }
    public String[] getParameterList() { return parameterList; }
}
