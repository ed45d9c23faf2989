/*
 * Sets up, within one JVM, the naming service and transaction manager that ObjectAccessor expects,
 * then drives it end to end. start makes JNP the naming factory, runs a naming server on a free
 * loopback port, binds the customer homes under app/ and a UserTransaction at the root, and
 * returns the provider URL. stop tears these down through the static fields, so it needs a prior
 * start.
 */
package org.brilelin.example;

import java.net.ServerSocket;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.brilelin.persistence.UOID;
import org.brilelin.util.StringUtil;
import org.brilelin.util.accessor.ObjectAccessor;
import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;

import bitronix.tm.TransactionManagerServices;

/**
 * Starts a JNP naming server in this JVM, binds the application's homes and a UserTransaction as a deployment
 * would, and uses them through ObjectAccessor.
 */
public class AccessorExample {
  private static NamingBeanImpl naming;
  private static Main server;

  /**
   * Starts the naming server on a free port and binds the homes and the UserTransaction.
   *
   * @return the server's address for {@link ObjectAccessor#init(String, String, String)}
   * @throws Exception when the server does not start
   */
  public static String start() throws Exception {
    // These are system properties, so every InitialContext built without its own environment in
    // this JVM uses the JNP factory, including the one below.
    System.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
    System.setProperty("java.naming.factory.url.pkgs", "org.jnp.interfaces");
    int port;
    // Port 0 lets the OS pick a free port; the socket is closed at once so the naming server can
    // bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    naming = new NamingBeanImpl();
    // The naming bean is started before it is handed to the server, and only then is the server
    // started.
    naming.start();
    server = new Main();
    server.setNamingInfo(naming);
    server.setBindAddress("127.0.0.1");
    server.setPort(port);
    server.setRmiPort(0);
    server.start();

    InitialContext ctx = new InitialContext();
    // The app subcontext has to exist before names below it can be bound.
    ctx.createSubcontext("app");
    ctx.bind("app/CustomerSelectorEJB", new CustomerSelectorEJB());
    ctx.bind("app/CustomerEJB", new CustomerEJB());
    // no transaction log files in the work tree
    TransactionManagerServices.getConfiguration().setJournal("null");
    // The journal setting is made before this first getTransactionManager call, which creates the
    // manager from the configuration. The manager is then bound as the UserTransaction.
    ctx.bind("UserTransaction", TransactionManagerServices.getTransactionManager());
    ctx.close();
    return "jnp://127.0.0.1:" + port;
  }

  /**
   * Stops the naming server and the transaction manager.
   */
  public static void stop() {
    server.stop();
    naming.stop();
    TransactionManagerServices.getTransactionManager().shutdown();
  }

  /**
   * Runs the example.
   *
   * @param args not used
   * @throws Exception when a call fails
   */
  public static void main(String[] args) throws Exception {
    String address = start();
    try {
      ObjectAccessor.init(address, "admin", "secret");
      System.out.println("init: naming at " + address);
      System.out.println("getSelector: " + ObjectAccessor.getSelector("app/Customer", "org.brilelin.example.Customer"));
      Object bean = ObjectAccessor.createBean("app/CustomerSelectorEJB", "org.brilelin.example.Customer", new UOID("c-001"));
      System.out.println("createBean: uoid " + ObjectAccessor.get(bean, "Uoid"));
      Object customer = ObjectAccessor.createProxy("org.brilelin.example", "Customer");
      System.out.println("createProxy: " + customer);
      ObjectAccessor.set(customer, "Name", new Class[] {String.class}, new Object[] {"Alice"});
      System.out.println("get Name after set: " + ObjectAccessor.get(customer, "Name"));
      UserTransaction tx = ObjectAccessor.startTransaction();
      System.out.println("startTransaction: status " + tx.getStatus());
      tx.commit();
      System.out.println("commit: status " + tx.getStatus());
      // increment bumps the trailing digits to "c-002", and format(3.14159, ".2f") gives "3.14".
      System.out.println("StringUtil: " + StringUtil.increment("c-001") + ", " + StringUtil.format(3.14159, ".2f"));
    } finally {
      // This runs even when a call fails, so the naming server and transaction manager are always
      // stopped.
      stop();
    }
  }
}
