package com.rennovio.framework.ui.component.xamlgraphic.mms.state;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import com.rennovio.framework.ui.component.xamlgraphic.mms.StreamEncoder;

/**
 * Tells the graphics page to stop updating its values (its tab is hidden). It carries nothing.
 */
public class PauseRequest
{
    public static class Encoder extends StreamEncoder<PauseRequest>
    {
        public static final Encoder INSTANCE = new Encoder();

        protected void write(DataOutputStream out, PauseRequest value)
        {
        }

        protected PauseRequest read(DataInputStream in)
        {
            return new PauseRequest();
        }
    }
}
