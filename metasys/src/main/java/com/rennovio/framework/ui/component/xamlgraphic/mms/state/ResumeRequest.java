/*
 * Carries no fields. Its Encoder writes nothing, so the payload is an empty byte array.
 */
package com.rennovio.framework.ui.component.xamlgraphic.mms.state;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import com.rennovio.framework.ui.component.xamlgraphic.mms.StreamEncoder;

/**
 * Tells the graphics page to update its values again. It carries nothing.
 */
public class ResumeRequest
{
    public static class Encoder extends StreamEncoder<ResumeRequest>
    {
        public static final Encoder INSTANCE = new Encoder();

        protected void write(DataOutputStream out, ResumeRequest value)
        {
        }

        protected ResumeRequest read(DataInputStream in)
        {
            // Ignores the stream, so any bytes present are left unread.
            return new ResumeRequest();
        }
    }
}
