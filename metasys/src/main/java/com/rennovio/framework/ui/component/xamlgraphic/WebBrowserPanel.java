package com.rennovio.framework.ui.component.xamlgraphic;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpointAddress;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.framework.ui.component.xamlgraphic.cov.COVEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.mms.state.PauseRequest;
import com.rennovio.framework.ui.component.xamlgraphic.mms.state.ResumeRequest;
import com.rennovio.framework.util.LocaleUtil;
import com.rennovio.metasys.version.SiteVersionInfo;
import com.rennovio.metasys.version.VersionNumber;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The class responsible for preparing the UI component in which the client web browser will be
 * displayed and for generating the actual client web browser.
 *
 */
public class WebBrowserPanel extends JPanel implements IDisposable {

	private static final Logger logger = Logger.getLogger(WebBrowserPanel.class);
	private static final int OS = 0;
	private static final int DEVICE_ID = 0;
	private static final MessageEndpointAddress SRC = new MessageEndpointAddress(
			DataServiceTaskID.STATE_SERVICE_JAVA.getValue(), OS, DEVICE_ID);
	private static final MessageEndpointAddress DEST = new MessageEndpointAddress(
			DataServiceTaskID.STATE_SERVICE_CSHARP.getValue(), OS, DEVICE_ID);

	// whether or not the underlying version of the graphic client libraries supports the pause and
	// resume updates message. Set to false until it's verified that the corresponding client 
	// libraries can support them.

	private static boolean canGraphicsPauseUpdates = false;
	private static final String VIEWER_URL = "/GraphicViewer.htm";
	private static final String ClientBin = "/ClientBin";
	private static final String XAP_URL = "/Metasys.Graphics.Viewer.xap";
	
	private static DisposableWebBrowserFactory browserFactory;
	private final DisposableWebBrowser webBrowser;
	private boolean deactivated = false;
	private COVEndpoint covEndpoint;

	/**
	 * 
	 * @return factory which will create client-side web browsers of a given type.
	 */
	static public DisposableWebBrowserFactory getBrowserFactory() {
		return browserFactory;
	}
	
	/**
	 * Generates the URL of the Graphic Viewer HTM doc, appends Silverlight-specific
	 * query parameters to that URL, and then defines the product-specific factory
	 * that will generate client-side web browsers specific to that product.
	 */
	static public void initialize() {
		String url = createUrl(FrameworkProperties.getServerAddressString().replace("https", "http"),
				VIEWER_URL);
		url += createViewerStrings();
		url += getCultureQueryString();
		//create client bin URL and parse it
		final String clientBinURL = FrameworkProperties.getServerAddressString().replace("https", "http")
				+ ClientBin + XAP_URL;
		try {
			URL binURL = new URL(clientBinURL);//parse to URL to test it. if malformed then it will throw an exception
			URLConnection connection = null;
			int responseCode = -1;
			final int timeoutValue=10000;
			try {
				connection = binURL.openConnection();
				HttpURLConnection httpURLConnection = (HttpURLConnection)connection;
				//try to connect to client bin xap for the given XAP_URL, encapsulated within a try catch block
				httpURLConnection.setConnectTimeout(timeoutValue);
				responseCode = httpURLConnection.getResponseCode();
				httpURLConnection.setConnectTimeout(0);
				if(responseCode != HttpURLConnection.HTTP_OK){
						throw new IOException(); 
				}
			} 
			catch (IOException e) {
				//send the exception to the logger and reset the base url to https if it's currently http.
				logger.error("Error while opening connection in " + WebBrowserPanel.class.getSimpleName()+ " class " +e.getMessage());
				// set URL accordingly to https if it's currently http. 
				url = url.replace("http", "https");
			}
			finally {
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection)connection).disconnect();
				}
			}
		} catch (MalformedURLException e) {
			logger.error("URL is not correct format for "+"metasysGraphicViewer in "
					+ WebBrowserPanel.class.getSimpleName()+ " class " + e.getMessage());
		}
		browserFactory = new DisposableWebBrowserFactory(url);	
	}

	/**
	 * Create a WebBrowserPanel, and install something that resembles a browser in the panel. By
	 * default, the "Address bar" (where you would think you would see a web URL) and whatever other
	 * status bars might be on the browser visual control have been made non-visible.
	 *
	 * @param browser -- the browser to install in the panel.
	 * @return a WebBrowserPanel which is ready to display pages.
	 */
	static public WebBrowserPanel create(DisposableWebBrowser browser) {
		browser.setBarsVisible(false);
		WebBrowserPanel panel = new WebBrowserPanel(browser);
		panel.add(browser, BorderLayout.CENTER);
		determineCanGraphicsPauseUpdates();
		return panel;
	}

	/**
	 * Reload the webpage held within the browser.
	 */
	public void reload() {
		webBrowser.reloadPage();
	}

	/**
	 * Appends the resource strings needed by the client(s) to be inserted into the graphic viewer
	 * Web page as query parameters.
	 */
	static private String createViewerStrings() {
		String queryString = "?GraphicVersionMismatch="
				+ getAndUrlEncode("xaml.graphics.GraphicsCorruptMessage");
		queryString += "&GraphicUnanticipatedCircumstances=";
		queryString += getAndUrlEncode("xaml.graphics.GraphicsConversionStatusUnknownMessage");

		queryString += "&Silverlight4Required=";
		queryString += getAndUrlEncode("xaml.graphics.silverlight4Required.error");

		queryString += "&ClickToInstallSilverlight=";
		queryString += getAndUrlEncode("xaml.graphics.clickToInstallSilverlight");

		return queryString;
	}

	/**
	 * Enables pausing of graphic updates when the site's graphics version supports it.
	 */
	private static void determineCanGraphicsPauseUpdates() {
		if (SiteVersionInfo.getGraphicsPlusVersion().isGreaterThanOrEqualTo(
				new VersionNumber("1.2.0.0000"))) {
			canGraphicsPauseUpdates = true;
		}
		
	}

	/**
	 * The culture attributes to pass to the SL plug-in via the URL in the iframe tag.
	 *
	 * @return A string corresponding to the query string we need to give an iframe to tell the
	 *         graphic client library what locale stuff to use.
	 */
	static private String getCultureQueryString() {
		String cultureString = LocaleUtil.getDotNetVersion(Locale.getDefault()).toString()
				.replace('_', '-');
		return "&culture=" + cultureString;
	}

	/**
	 * Creates URL from given arguments
	 *
	 * @param address -- the address to start it on
	 * @param urlpath -- URL path
	 * @return the created URL
	 */
	static private String createUrl(String address, String urlpath) {
		String strURL = address;
		final boolean addressEndsWithSlash = address.charAt(address.length() - 1) == '/';
		final boolean pathStartsWithSlash = urlpath.charAt(0) == '/';
		if ((!addressEndsWithSlash && pathStartsWithSlash)//same as XOR
				|| (addressEndsWithSlash && !pathStartsWithSlash)) { // need to prevent doubling the
																		// '/' or missing it
			strURL += urlpath;
		} else if (!addressEndsWithSlash && !pathStartsWithSlash) {
			strURL = strURL + '/' + urlpath;
		} else {// then doubling it
			strURL = strURL + urlpath.substring(1);
		}
		return strURL;
	}

	static private String getAndUrlEncode(String keyString) {
		String output = "";
		try {
			output += URLEncoder.encode(LangStringResources.getString(keyString), "UTF-8");
		} catch (Exception e) {
		}

		return output;

	}

	/**
	 * Constructor.
	 *
	 * @param webBrowser -- the browser.
	 */
	private WebBrowserPanel(DisposableWebBrowser webBrowser) {
		super();
		initLayout();
		this.webBrowser = webBrowser;
		this.covEndpoint = webBrowser.getCOVEndpoint();
	}

	/* (non-Javadoc)
	 * @see com.rennovio.framework.ui.IDisposable#cleanUp()
	 */
	public void cleanUp() {
		webBrowser.cleanUp();
	}

	/**
	 * Initializes the layout
	 */
	private void initLayout() {
		setLayout(new BorderLayout());
	}
	
	/**
	 * De-activates a web browser panel.
	 */
	void deactivate(){
		deactivated = true;
		covEndpoint.suspend();
		if(canGraphicsPauseUpdates){
			PauseRequest request = new PauseRequest();
			byte[] payload = PauseRequest.Encoder.INSTANCE.encode(request);
			Message msg = createMessage(DataServiceMessageType.PAUSE_GRAPHIC, payload);
			webBrowser.sendMessage(msg.encode());
		}
	}
	
	/**
	 * Activates a web browser panel.
	 */
	void activate(){
		if (deactivated) { // Resume updates
			covEndpoint.resume();
			if (canGraphicsPauseUpdates) {
				ResumeRequest request = new ResumeRequest();
				byte[] payload = ResumeRequest.Encoder.INSTANCE.encode(request);
				Message msg = createMessage(DataServiceMessageType.RESUME_GRAPHIC, payload);
				webBrowser.sendMessage(msg.encode());
			}
			deactivated = false;
		}
	}
	
	/**
	 * Generates a message object
	 * @param type Message type.
	 * @param payload Message payload.
	 * @return Constructed Message object.
	 */
	private Message createMessage(DataServiceMessageType type, byte[] payload) {
		return new Message(SRC, DEST, payload, type.getValue(), false, false, false, 0);
	}
}
