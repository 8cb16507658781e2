/*
 * Wraps one version string. Its Encoder writes it with the shared presence flag and reads it back,
 * so a null version stays null and an empty one stays empty.
 */
package com.rennovio.framework.ui.component.xamlgraphic.mms.siteinfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.rennovio.framework.ui.component.xamlgraphic.mms.StreamEncoder;

/**
 * The site's version, for the graphics page.
 */
public class SiteVersionResponse
{
    private final String version;

    public SiteVersionResponse(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return version;
    }

    public static class Encoder extends StreamEncoder<SiteVersionResponse>
    {
        public static final Encoder INSTANCE = new Encoder();

        protected void write(DataOutputStream out, SiteVersionResponse v) throws IOException
        {
            // Text longer than writeUTF can hold (65535 encoded bytes) makes encode fail with an
            // IllegalStateException.
            writeString(out, v.version);
        }

        protected SiteVersionResponse read(DataInputStream in) throws IOException
        {
            return new SiteVersionResponse(readString(in));
        }
    }
}
