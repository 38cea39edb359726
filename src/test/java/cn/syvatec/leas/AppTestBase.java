package cn.syvatec.leas;

import static org.springframework.test.web.servlet.setup.MockMvcBuilders.webAppContextSetup;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Boots the web app's own Spring configuration (H2 under target/test-data) for each test class;
 * the context is cached across classes.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class AppTestBase {

    private static Server server;

    @Autowired
    protected WebApplicationContext wac;

    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        mvc = webAppContextSetup(wac).build();
    }

    /**
     * Serves this context over HTTP on the jetty.port setting, for the calls the app makes to
     * itself (the file center's upload URL, the map server's config).
     */
    protected void serveOverHttp() throws Exception {
        if (server == null) {
            server = new Server(Integer.getInteger("jetty.port"));
            ServletContextHandler handler = new ServletContextHandler();
            handler.addServlet(new ServletHolder(new DispatcherServlet(wac)), "/");
            server.setHandler(handler);
            server.start();
        }
    }
}
