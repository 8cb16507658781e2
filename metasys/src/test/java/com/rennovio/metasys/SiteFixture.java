package com.rennovio.metasys;

import org.junit.rules.ExternalResource;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

import stubs.site.SiteServer;

/**
 * The tests' setup against the stand-in site: the server started on a free port, the client pointed at
 * it in a service mode, logged in as admin, and a director that the factory's views report to. As a
 * class rule ({@code @ClassRule public static final SiteFixture site = new SiteFixture(mode, director)})
 * it does so before a test class and stops the site after it.
 */
public class SiteFixture extends ExternalResource
{
    private final ServiceMode mode;
    private final boolean withDirector;
    private SiteServer server;
    private MetasysComponentDirector director;

    /** @param withDirector whether the rule makes a director too (see {@link #director()}) */
    public SiteFixture(ServiceMode mode, boolean withDirector)
    {
        this.mode = mode;
        this.withDirector = withDirector;
    }

    @Override
    protected void before() throws Exception
    {
        server = new SiteServer(0);
        server.start();
        director = connect(server);
    }

    /** Points the client at the rule's started site and logs in; @return the director made, or null */
    protected MetasysComponentDirector connect(SiteServer started) throws Exception
    {
        point(started, mode);
        LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
        return withDirector ? director() : null;
    }

    @Override
    protected void after()
    {
        server.stop();
    }

    /** @return the rule's stand-in site */
    public SiteServer server()
    {
        return server;
    }

    /** @return the director the rule made, or null */
    public MetasysComponentDirector getDirector()
    {
        return director;
    }

    /** @return a started stand-in site that the client talks to in that mode (not logged in) */
    public static SiteServer start(ServiceMode mode) throws Exception
    {
        SiteServer server = new SiteServer(0);
        server.start();
        point(server, mode);
        return server;
    }

    /** Points the client at a started stand-in site, in that mode. */
    public static void point(SiteServer server, ServiceMode mode)
    {
        ServerAddress address = new ServerAddress("http://localhost:" + server.getPort() + mode.getRootLocation());
        FrameworkProperties.getFrameworkPropertiesInstance(address);
        FrameworkProperties.setServerAddress(address);
        MetasysProperties.getMetasysPropertiesInstance(mode);
    }

    /** @return a started stand-in site that the client is logged in to as admin in that mode */
    public static SiteServer login(ServiceMode mode) throws Exception
    {
        SiteServer server = start(mode);
        LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
        return server;
    }

    /** @return a director with its command map, which the factory's views report to */
    public static MetasysComponentDirector director()
    {
        MetasysComponentDirector director = new MetasysComponentDirector();
        director.initializeMap();
        MetasysComponentFactory.instance().setComponentChangedListener(director);
        return director;
    }
}
