/*
 * Reads TermsAndConditions.txt, which sits beside this class, one time when the class is
 * initialized, and keeps the text in a static string that getText returns. An empty line becomes
 * two newlines, and every other line keeps its text plus one newline. When reading fails or the
 * file is empty, the text stays null and any error is logged.
 */
package com.rennovio.framework.i18n;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Holds the text for the Terms and Conditions.
 */
public class TermsAndConditions
{

    /**
     * Holds the text of the Terms and Conditions.
     */
    private static String text;

    /**
     * Logger for this class.
     */
    private static Logger logger = Logger.getLogger(TermsAndConditions.class);

    /**
     * Static initializer that reads the text.
     */
    static
    {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try
        {
            inputStream = TermsAndConditions.class
                    .getResourceAsStream("TermsAndConditions.txt");
            // InputStreamReader without a charset decodes with the platform default. A missing
            // resource gives a null stream, which fails here and is logged by the catch below.
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuffer buffer = new StringBuffer();
            String line = null;

            // Example: the lines "A", "", "B" build "A\n\n\nB\n".
            while (null != (line = bufferedReader.readLine()))
            {
                if (line.length() == 0)
                {
                    buffer.append("\n\n");
                }
                else
                {
                    buffer.append(line);
                    buffer.append("\n");
                }
            }

            // An empty file leaves text null and not "".
            if (buffer.length() > 0)
            {
                text = buffer.toString();
            }
        }
        catch (Exception e)
        {
            logger.error("Failed to read the Terms and Conditions text.", e);
        }
        finally
        {
            try
            {
                // Closing the reader also closes the stream it wraps, and the second close covers
                // a stream opened before the reader was built.
                if (null != bufferedReader)
                {
                    bufferedReader.close();
                }
                if (null != inputStream)
                {
                    inputStream.close();
                }
            }
            catch (Exception e)
            {
                logger.error("Failed to close the Terms and Conditions file.", e);
            }
        }
    }

    /**
     * Get the Terms and Conditions text.
     * 
     * @return The Terms and Conditions text.
     */
    public static String getText()
    {
        // May return null, per the initializer's failure and empty-file cases.
        return text;
    }

}
