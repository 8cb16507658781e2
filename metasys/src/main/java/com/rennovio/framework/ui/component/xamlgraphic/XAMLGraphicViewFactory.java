package com.rennovio.framework.ui.component.xamlgraphic;

import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.messaging.JSTransport;
import com.rennovio.framework.ui.component.xamlgraphic.alias.AliasEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.application.ApplicationEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.commanding.CommandingEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.metadata.MetadataEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.modifyresource.ModifyResourceEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.navigation.NavigationEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.prefetch.XAMLParser;
import com.rennovio.framework.ui.component.xamlgraphic.printing.PrintingEndPoint;
import com.rennovio.framework.ui.component.xamlgraphic.profiler.ProfilerEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.retrieval.RetrievalEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.retrieval.XAMLGraphic;
import com.rennovio.framework.ui.component.xamlgraphic.searchitems.SearchItemsEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.showdialog.ShowDialogEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.siteinfo.SiteInfoEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.trend.TrendEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.valuelist.ValueListEndpoint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Factory that generates XAMLGraphicViews, noting whether or not that particular graphic is
 * associated. Note that when an instance of a view is passed to an endpoint, a new endpoint class
 * instance needs to be created to replace the previous one. The underlying transport needs to match
 * the current instance.
 *
 */
public class XAMLGraphicViewFactory {

	private static final boolean ASSOCIATED_GRAPHIC = true;

	private static final Logger logger = Logger.getLogger(XAMLGraphicViewFactory.class);
	
	public static DirectableComponent createAssociatedXAMLGraphicView(
			ViewDefinition viewDefinition, String parentNodeAlias) {
		return createXAMLGraphicView(viewDefinition, parentNodeAlias, ASSOCIATED_GRAPHIC, "");
	}

	/**
	 * Creates the endpoints for this view. We always create those described by the specification.
	 * However, we do not need to keep a reference to all of them. There are just some that we need
	 * to more directly interact with.
	 *
	 * @param transport
	 * @param threadPool
	 * @param respectiveView
	 */
	private static void createEndpoints(JSTransport transport, ExecutorService threadPool,
			XAMLGraphicView respectiveView, final DisposableWebBrowser browser,
			RetrievalEndpoint retrievalEndpoint) {
		// Keeping reference to these because we might more directly interact with them.
		final String alias = respectiveView.getAlias();
		AliasEndpoint aliasEndpoint = new AliasEndpoint(transport, threadPool);
		retrievalEndpoint.setAliasEndpoint(aliasEndpoint);
		retrievalEndpoint.setXAMLGraphicView(respectiveView);
		final Future<XAMLGraphic> futureXAMLGraphic = retrievalEndpoint.fetchGraphic();

		threadPool.submit(new Runnable() {
			public void run() {
				preFetchGraphicData(futureXAMLGraphic, browser, alias);
			}
		});

		ProfilerEndpoint profiler = new ProfilerEndpoint(transport, threadPool);
		// The timestamp is sent in UTC.
		String currentTime = currentTimeInUTC();
		profiler.sendTimestamp(currentTime);
		aliasEndpoint.sendAlias(alias);

		// The rest of the follow are simply instantiated and left to run independent of the
		// XamlGraphicView instance. We do not need a specific reference to them.
		new TrendEndpoint(transport, threadPool);
		new NavigationEndpoint(transport, respectiveView, threadPool);
		new ModifyResourceEndpoint(transport, threadPool);
		new ValueListEndpoint(transport, threadPool);
		new ShowDialogEndpoint(transport, threadPool);
		new SearchItemsEndpoint(transport, threadPool);
		new CommandingEndpoint(transport, threadPool);
		new ApplicationEndpoint(transport, threadPool);
		new MetadataEndpoint(transport, threadPool);
		new SiteInfoEndpoint(transport, threadPool);

	}

	public static DirectableComponent createXAMLGraphicView(ViewDefinition viewDefinition,
			String parentNodeAlias) {
		return createXAMLGraphicView(viewDefinition, null, !ASSOCIATED_GRAPHIC, parentNodeAlias);
	}

	/**
	 * Generate and return a view given several pieces of metadata gathered from the view
	 * definition, the graphic ref (which could be any arbitrary graphic, such as one requested from
	 * the client), and whether or not that graphic is an associated graphic.
	 *
	 * @param viewDefinition The View Definition which describes the graphic.
	 * @param graphicRef The graphic reference to be displayed. If you want the view's reference,
	 * supply null.
	 * @param isAssociatedGraphic True if this view needs some special behavior related to
	 * association.
	 * @param alias The associated alias for an associated graphic.
	 * @return An instance of DirectableComponent describing the graphic view.
	 */
	private static DirectableComponent createXAMLGraphicView(ViewDefinition viewDefinition,
			String graphicRef, final boolean isAssociatedGraphic, String alias) {

		final String graphicReference = graphicRef == null ? viewDefinition.getReference()
				: graphicRef;
		final DisposableWebBrowser browser = WebBrowserPanel.getBrowserFactory()
				.createWebBrowser();

		JSTransport transport = browser.getTransport();
		transport.setGraphicReference(graphicReference);

		ExecutorService threadPool = transport.getThreadPool();

		final PrintingEndPoint printingEndPoint = new PrintingEndPoint(transport, threadPool);
		final RetrievalEndpoint retrievalEndpoint = browser.getRetrievalEndpoint();

		// The retrieval endpoint needs a reference to the view instance. This creates a little bit
		// of a circular reference. The view clearly needs a reference to the web browser, and the
		// retriever endpoint.
		final XAMLGraphicView respectiveView = new XAMLGraphicView(viewDefinition, browser,
				printingEndPoint, isAssociatedGraphic, alias,
				createRefreshRunnable(browser, alias, retrievalEndpoint, threadPool));
		respectiveView.setTitle(viewDefinition.getItemName());

		createEndpoints(transport, threadPool, respectiveView, browser, retrievalEndpoint);

		respectiveView.addDisposableChild(browser.getCOVEndpoint());
		return respectiveView;
	}

	/**
	 * Get the Date that is in the format of 2012.01.17 14:29:48.044
	 *
	 * @return The date in a particular format
	 */
	private static String currentTimeInUTC() {
		Date date = new Date();
		DateFormat now = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		now.setTimeZone(TimeZone.getTimeZone("UTC"));

		return now.format(date);
	}

	private static void preFetchGraphicData(Future<XAMLGraphic> futureXAMLGraphic,
			DisposableWebBrowser browser, String alias) {
		XAMLGraphic graphic;
		try {
			graphic = futureXAMLGraphic.get();
			String graphicString = graphic.getGraphicAsString();
			XAMLParser parser = new XAMLParser(graphicString, alias);
			Map types = parser.findAllRegistrations();
			browser.getCOVEndpoint().executePreFetchRegistrationRequest(types);
		} catch (InterruptedException e) {
			logger.error("Problem fetching graphic. Could not pre-register for data.");
		} catch (ExecutionException e) {
			logger.error("Problem fetching graphic. Could not pre-register for data.");
		}
	}

	private static Runnable createRefreshRunnable(final DisposableWebBrowser browser,
			final String alias, final RetrievalEndpoint retrievalEndpoint,
			final ExecutorService threadPool) {
		Runnable refreshRunnable = new Runnable() {
			public void run() {
				final Future<XAMLGraphic> futureXAMLGraphic = retrievalEndpoint.fetchGraphic();

				Runnable executableRefresh = new Runnable() {
					public void run() {
						preFetchGraphicData(futureXAMLGraphic, browser, alias);

					}
				};

				threadPool.submit(executableRefresh);
			}
		};
		return refreshRunnable;
	}
}
