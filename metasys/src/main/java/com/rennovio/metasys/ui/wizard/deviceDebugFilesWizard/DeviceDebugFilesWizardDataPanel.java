package com.rennovio.metasys.ui.wizard.deviceDebugFilesWizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.metasys.ui.wizard.DefaultWizardPage;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.SummaryPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;

/**
 * Tools > Diagnostics > Get debug files: the device (picked in the tree of the open archive, or its
 * host name or IP address typed - DeviceInfoPage), the folder the files go to
 * (DeviceDebugBrowsePage) and a summary; finish copies the device's debug files (its
 * web server's /debug/ folder) into that folder.
 */
public class DeviceDebugFilesWizardDataPanel extends LayeredPanel
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(DeviceDebugFilesWizardDataPanel.class);

    /**
     * Page indexes passed to addPage and compared with the transition step in move; the default
     * page sits at index 0.
     */
    private static final int STEP_DEVICE = 1;
    private static final int STEP_FOLDER = 2;
    private static final int STEP_SUMMARY = 3;

    private final ArrayList<DefaultNavNodeModel> navSelections;
    private DeviceInfoPage devicePage;
    private DeviceDebugBrowsePage folderPage;
    private SummaryPage summaryPage;
    /**
     * Cleared at the start of each finish and filled as each file lands, so after a failure it
     * holds only the files written before the error.
     */
    private final List<File> copied = new ArrayList<File>();

    public DeviceDebugFilesWizardDataPanel(int lastStep, ArrayList<DefaultNavNodeModel> navSelections)
    {
        super(lastStep);
        this.navSelections = navSelections;
    }

    public void initialize()
    {
        addPage(new DefaultWizardPage(getLastStep(), this), 0);
        devicePage = new DeviceInfoPage(this, navSelections);
        addPage(devicePage, STEP_DEVICE);
        folderPage = new DeviceDebugBrowsePage(this);
        addPage(folderPage, STEP_FOLDER);
        summaryPage = new SummaryPage();
        // The summary rows start with empty values and are keyed by the localized label text, the
        // same lookups move uses to set them, so those keys must stay identical in both places.
        summaryPage.addValue(LangStringResources.getString("devicediagnostics.debugfiles.wizard.summary.device"), "", null);
        summaryPage.addValue(LangStringResources.getString("devicediagnostics.debugfiles.wizard.summary.folder"), "", null);
        addPage(summaryPage, STEP_SUMMARY);
        devicePage.initialize();
    }

    public void move(StepTransitionEvent e)
    {
        // The summary is refreshed only when the wizard moves onto it, so changes made on earlier
        // pages show when the user reaches it again; the values are set before the step is handed
        // on to super.move.
        if (e.getTransitionStep() == STEP_SUMMARY)
        {
            summaryPage.setValue(LangStringResources.getString("devicediagnostics.debugfiles.wizard.summary.device"),
                    devicePage.getIPAddressOrHostname());
            summaryPage.setValue(LangStringResources.getString("devicediagnostics.debugfiles.wizard.summary.folder"), folderPage.getPath());
        }
        super.move(e);
    }

    /** Copies the device's debug files into the folder chosen. */
    public boolean finish(StepTransitionEvent e)
    {
        String host = devicePage.getIPAddressOrHostname();
        // A missing or blank host stops finish with an error box, and returning false keeps the
        // wizard open.
        if (host == null || host.trim().isEmpty())
        {
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("devicediagnostics.debugfiles.wizard.nohost"));
            return false;
        }
        copied.clear();
        String base = "http://" + host.trim() + "/debug/";
        try
        {
            // The whole listing is read and its stream closed before any download starts; blank
            // lines are skipped and each name is trimmed.
            List<String> names = new ArrayList<String>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(open(base), StandardCharsets.UTF_8)))
            {
                for (String line = r.readLine(); line != null; line = r.readLine())
                {
                    if (!line.trim().isEmpty())
                    {
                        names.add(line.trim());
                    }
                }
            }
            for (String name : names)
            {
                // Only the last path element of a listed name is kept, so a line "logs/trace.txt"
                // is fetched from base + "logs/trace.txt" but saved as trace.txt in the chosen
                // folder, overwriting any file of that name.
                File to = new File(folderPage.getPath(), new File(name).getName());
                try (InputStream in = open(base + name))
                {
                    Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                copied.add(to);
            }
        }
        catch (IOException ex)
        {
            // Any IO failure, in the listing or in any one file, ends the whole copy; files
            // already written stay on disk and stay in copied.
            logger.error("Debug files of " + host, ex);
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("devicediagnostics.debugfiles.wizard.failed") + " "
                    + host + ": " + ex.getMessage());
            return false;
        }
        // The done message ends with the number of files copied.
        WizardUtil.displayMessageBox(getUIComponent(), LangStringResources.getString("devicediagnostics.debugfiles.wizard.done") + " "
                + copied.size());
        return true;
    }

    private static InputStream open(String url) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds to connect and thirty between reads; a timeout surfaces as an IOException,
        // which finish reports.
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        // Any status other than 200 becomes an IOException carrying the code and message, so
        // finish reports it the same way as a network failure.
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            throw new IOException(c.getResponseCode() + " " + c.getResponseMessage());
        }
        return c.getInputStream();
    }

    /** @return the files the last finish copied */
    public List<File> getCopiedFiles()
    {
        // The live list is returned, so a later finish changes what a caller already holds.
        return copied;
    }
}
