/*
 * Integration tests for ObjectAccessor against the naming server and transaction manager from
 * AccessorExample, started once for the class. ObjectAccessor is configured through static init
 * calls, so a test that re-points it restores the shared address, or the context class loader, in
 * finally. That way later tests, in any order, still find the bound homes. The expected messages
 * show how names are derived: a base name gains "SelectorEJB", both for the naming lookup and for
 * the home class.
 */
package org.brilelin.util.accessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.brilelin.example.AccessorExample;
import org.brilelin.example.Customer;
import org.brilelin.example.CustomerEJB;
import org.brilelin.example.CustomerSelectorEJB;
import org.brilelin.persistence.UOID;
import org.jboss.security.SecurityAssociation;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectAccessorTest {
  /**
   * Package of the example classes with its trailing dot, prepended to simple names to build full
   * class names.
   */
  private static final String PREFIX = "org.brilelin.example.";
  /**
   * Provider URL returned by start, kept so init can be restored after a test points naming
   * elsewhere.
   */
  private static String server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = AccessorExample.start();
    ObjectAccessor.init(server, "admin", "secret");
  }

  @AfterClass
  public static void stopServer() {
    AccessorExample.stop();
  }

  @Test
  public void initPointsNamingAtTheServer() throws Exception {
    // The test expects nothing to listen on port 1, so the lookup of the derived name
    // app/CustomerSelectorEJB has to fail.
    ObjectAccessor.init("jnp://127.0.0.1:1", "guest", "");
    try {
      ObjectAccessor.getSelector("app/Customer", PREFIX + "Customer");
      fail("naming reached a server at a closed port");
    } catch (ObjectAccessorException e) {
      assertEquals("Lookup failed for app/CustomerSelectorEJB", e.getMessage());
    } finally {
      ObjectAccessor.init(server, "admin", "secret");
    }
    // After the restore, init has set the security principal to the given user, and a context
    // created outside the accessor resolves bound names again.
    assertEquals("admin", SecurityAssociation.getPrincipal().getName());
    assertTrue(new InitialContext().lookup("app/CustomerEJB") instanceof CustomerEJB);
  }

  @Test
  public void initLoadsUoidThroughTheContextClassLoader() {
    ObjectAccessor.init();
    assertSame(UOID.class, ObjectAccessor.UOID_CLASS[0]);
    Thread thread = Thread.currentThread();
    ClassLoader loader = thread.getContextClassLoader();
    // A loader with no URLs and a null parent sees only bootstrap classes, so UOID cannot be
    // loaded through it.
    thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
    try {
      ObjectAccessor.init();
      fail("UOID loaded without the library on the class path");
    } catch (RuntimeException e) {
      assertEquals("brilelin core class UOID needs to be available", e.getMessage());
    } finally {
      thread.setContextClassLoader(loader);
    }
  }

  @Test
  public void getSelectorTakesBaseSelectorAndFullNames() throws Exception {
    // The base, Selector and SelectorEJB forms all resolve to the one home bound at
    // app/CustomerSelectorEJB, which is the only selector binding start makes.
    for (String name : new String[] {"Customer", "CustomerSelector", "CustomerSelectorEJB"}) {
      assertTrue(name, ObjectAccessor.getSelector("app/" + name, PREFIX + name) instanceof CustomerSelectorEJB);
    }
  }

  @Test
  public void createBeanCallsInitWithTheUoid() throws Exception {
    UOID uoid = new UOID("c-7");
    // The class name is given in Selector form. The result is the CustomerEJB home, with init
    // already called on the identifier.
    Object bean = ObjectAccessor.createBean("app/CustomerSelectorEJB", PREFIX + "CustomerSelector", uoid);
    assertEquals("c-7", ((CustomerEJB) bean).getUoid().toString());
  }

  @Test
  public void createProxyCallsBrilelinCreate() throws Exception {
    assertTrue(ObjectAccessor.createProxy("org.brilelin.example", "Customer") instanceof Customer);
  }

  @Test
  public void getProxyClass() throws Exception {
    assertSame(Customer.class, ObjectAccessor.getProxyClass("org.brilelin.example", "Customer"));
    // A null package means the name is already fully qualified; the one-argument form takes a full
    // name too.
    assertSame(Customer.class, ObjectAccessor.getProxyClass(null, PREFIX + "Customer"));
    assertSame(Customer.class, ObjectAccessor.getProxyClass(PREFIX + "Customer"));
  }

  @Test
  public void setThenGet() throws Exception {
    Customer customer = new Customer();
    ObjectAccessor.set(customer, "Name", new Class[] {String.class}, new Object[] {"Alice"});
    assertEquals("Alice", customer.getName());
    assertEquals("Alice", ObjectAccessor.get(customer, "Name"));
  }

  @Test
  public void addCallsTheSetter() throws Exception {
    Customer customer = new Customer();
    ObjectAccessor.add(customer, "Name", new Class[] {String.class}, new Object[] {"Bob"});
    assertEquals("Bob", customer.getName());
  }

  @Test
  public void getMethodCachesUntilClean() throws Exception {
    // Null parameter types select the no-argument getter. Reflection returns a new Method copy per
    // lookup, so getting the same instance twice proves the cache. An equal but distinct Method
    // after clean proves the cache was emptied.
    Method first = ObjectAccessor.getMethod(Customer.class, "getName", null);
    assertSame(first, ObjectAccessor.getMethod(Customer.class, "getName", null));
    ObjectAccessor.clean();
    Method again = ObjectAccessor.getMethod(Customer.class, "getName", null);
    assertNotSame(first, again);
    assertEquals(first, again);
  }

  @Test
  public void startTransactionReturnsABegunTransaction() throws Exception {
    UserTransaction tx = ObjectAccessor.startTransaction();
    // startTransaction hands back a transaction that has already begun; after commit the thread is
    // left with none.
    assertEquals(Status.STATUS_ACTIVE, tx.getStatus());
    tx.commit();
    assertEquals(Status.STATUS_NO_TRANSACTION, tx.getStatus());
  }

  @Test
  public void failuresName() throws Exception {
    try {
      ObjectAccessor.getSelector("app/Missing", PREFIX + "Customer");
      fail();
    } catch (ObjectAccessorException e) {
      assertEquals("Lookup failed for app/MissingSelectorEJB", e.getMessage());
    }
    try {
      ObjectAccessor.getSelector("app/Customer", PREFIX + "Nobody");
      fail();
    } catch (ObjectAccessorException e) {
      assertEquals("Cannot find selector's home class " + PREFIX + "NobodySelectorEJB", e.getMessage());
    }
    try {
      ObjectAccessor.get(new Customer(), "Age");
      fail();
    } catch (ObjectAccessorException e) {
      // The message is built from "get" plus the property name and shows the null parameter types.
      assertEquals("Method getAge(null) not found for class " + PREFIX + "Customer", e.getMessage());
    }
    try {
      ObjectAccessor.createProxy("org.brilelin.example", "Nobody");
      fail();
    } catch (ObjectAccessorException e) {
      assertEquals("Cannot find proxy class " + PREFIX + "Nobody", e.getMessage());
    }
  }
}
