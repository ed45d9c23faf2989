package org.brilelin.util.accessor;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.transaction.UserTransaction;

import javolution.text.TextBuilder;

import org.brilelin.util.StringUtil;
import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;

/**
 * Common class for all accessor operations for brilelin. Delegates actual persistence logic to proxies.
 */
@SuppressWarnings("unchecked")
public final class ObjectAccessor {
  // constants
  private static final String CLASS_SELECTOR_SUFFIX = "Selector";
  private static final String CLASS_SELECTOREJB_SUFFIX = "SelectorEJB";
  private static final String CLASS_EJB_SUFFIX = "EJB";
  private static final String METHOD_INIT = "init";
  private static final String METHOD_BRILELIN_CREATE = "brilelinCreate";
  private static final String METHOD_GETTER_PREFIX = "get";
  private static final String METHOD_SETTER_PREFIX = "set";
  private static final String METHOD_ADDER_PREFIX = "set";
  /**
   * 5 * 60 * 1000 = 300000 ms. The whole cache is cleared once this age passes, counted from the
   * first entry added after the last clear.
   */
  private static final long CACHE_MAX_AGE = 5 * 60 * 1000; // 5 minutes

  // method cache
  protected static final WeakHashMap<String, Method> METHOD_CACHE = new WeakHashMap();
  /**
   * 0 means no expiry window is open; getFromCache then clears the map and returns null, so the
   * very first lookup always misses.
   */
  protected static long CACHE_TIMEOUT = 0;
  /**
   * Filled by init(). createBean needs it to find init(UOID) on the bean, so init() must run
   * first.
   */
  protected static Class[] UOID_CLASS = new Class[1];

  // methods

  /**
   * Initializes naming context to the specified JBoss server. Also sets principal and credential authenticators.
   *
   * @param server   JNDI server node to connect to
   * @param login    user login
   * @param password user password (can be empty string)
   */
  public static void init(String server, String login, String password) {
    SecurityAssociation.setPrincipal(new SimplePrincipal(login));
    SecurityAssociation.setCredential(password.toCharArray());
    Properties properties = System.getProperties();
    // System properties are JVM-wide, so every later new InitialContext() in this JVM uses this
    // server. A null password throws NullPointerException above.
    properties.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
    properties.setProperty("java.naming.factory.url.pkgs", "org.jnp.interfaces");
    properties.setProperty("java.naming.provider.url", server);
    init();
  }

  /**
   * Loads the UOID class through the context class loader for later reflective calls.
   */
  public static void init() {
    try {
      // The context class loader resolves the class in the caller's deployment rather than through
      // this class's loader.
      UOID_CLASS[0] = Thread.currentThread().getContextClassLoader().loadClass("org.brilelin.persistence.UOID");
    } catch (ClassNotFoundException cnfe) {
      throw new RuntimeException("brilelin core class UOID needs to be available");
    }
  }

  /**
   * Cleanup
   */
  public static synchronized void clean() {
    // Only the map is cleared; the current expiry window stays open.
    METHOD_CACHE.clear();
  }

  /**
   * Looks up the selector for the specified class name.
   *
   * @param jndi  JNDI name for class selector
   * @param name  name (base part of) the entity class
   * @return entity selector instance for the name
   * @throws ObjectAccessorException when cannot return the entity selector component
   */
  public static Object getSelector(String jndi, String name) throws ObjectAccessorException {
    TextBuilder tb = TextBuilder.newInstance().append(name);
    // The first check tests the name as passed, the second the text built so far. "Customer" and
    // "CustomerSelector" become "CustomerSelectorEJB", and "CustomerSelectorEJB" stays as is.
    if (!name.endsWith(CLASS_SELECTOR_SUFFIX) && !name.endsWith(CLASS_SELECTOREJB_SUFFIX)) {
      tb.append(CLASS_SELECTOREJB_SUFFIX);
    }
    // only add EJB suffix at the end!
    if (!tb.toString().endsWith(CLASS_EJB_SUFFIX)) {
      tb.append(CLASS_EJB_SUFFIX);
    }
    String selectorHomeName = tb.toString();

    // "x/Customer" and "x/CustomerSelector" both become "x/CustomerSelectorEJB"; a name already
    // ending in SelectorEJB is unchanged.
    if (!jndi.endsWith(CLASS_SELECTOR_SUFFIX) && !jndi.endsWith(CLASS_SELECTOREJB_SUFFIX)) {
      jndi += CLASS_SELECTOREJB_SUFFIX;
    }
    if (!jndi.endsWith(CLASS_EJB_SUFFIX)) {
      jndi += CLASS_EJB_SUFFIX;
    }


    try {
      InitialContext ctx = new InitialContext();
      try {
        // load class from classpath to enable reflection
        Class clazz = Thread.currentThread().getContextClassLoader().loadClass(selectorHomeName);
        // narrow is the RMI-IIOP cast of the looked-up stub; a type mismatch surfaces as the
        // ClassCastException caught below.
        return PortableRemoteObject.narrow(ctx.lookup(jndi), clazz);
      } finally {
        ctx.close();
      }
    } catch (ClassCastException cce) {
      throw new ObjectAccessorException("Object found for "+jndi+" does not match the type of " + selectorHomeName, cce);
    } catch (NamingException ne) {
      throw new ObjectAccessorException("Lookup failed for " + jndi, ne);
    } catch (ClassNotFoundException cnfe) {
      throw new ObjectAccessorException("Cannot find selector's home class " + selectorHomeName, cnfe);
    }
  }

  /**
   * Creates ejb bean instance for the specified class name. Uses old-fashioned (non dynamic proxy way of doing
   * things) due to particular structure of naming contexts and ejb objects.
   *
   * @param jndi  JNDI naming context for the entity home class
   * @param name  name (base part of) the entity class
   * @param uoid  uoid of the bean
   * @return ejb bean instance for the specified class name
   * @throws org.brilelin.util.accessor.ObjectAccessorException
   *          when cannot return the EJB component
   */
  public static Object createBean(String jndi, String name, Object uoid) throws ObjectAccessorException {
    TextBuilder tb = TextBuilder.newInstance();
    // Selector suffixes are stripped so the home class is "<base>EJB": "CustomerSelector",
    // "CustomerSelectorEJB" and "Customer" all give "CustomerEJB".
    if (name.endsWith(CLASS_SELECTOR_SUFFIX))
      name = name.substring(0, name.length() - CLASS_SELECTOR_SUFFIX.length());
    if (name.endsWith(CLASS_SELECTOREJB_SUFFIX))
      name = name.substring(0, name.length() - CLASS_SELECTOREJB_SUFFIX.length());
    String ejbHomeName = tb.append(name).append(CLASS_EJB_SUFFIX).toString();
    // A selector JNDI name is mapped to the entity's: "x/CustomerSelectorEJB" becomes
    // "x/CustomerEJB". A name without a selector suffix is used unchanged.
    if (jndi.endsWith(CLASS_SELECTOR_SUFFIX))
      jndi = jndi.substring(0, jndi.length() - CLASS_SELECTOR_SUFFIX.length()) + CLASS_EJB_SUFFIX;
    if (jndi.endsWith(CLASS_SELECTOREJB_SUFFIX))
      jndi = jndi.substring(0, jndi.length() - CLASS_SELECTOREJB_SUFFIX.length()) + CLASS_EJB_SUFFIX;

    Object ejb;
    try {
      InitialContext ctx = new InitialContext();
      try {
        // load class from classpath to enable reflection
        Class clazz = Thread.currentThread().getContextClassLoader().loadClass(ejbHomeName);
        ejb = PortableRemoteObject.narrow(ctx.lookup(jndi), clazz);
      } finally {
        ctx.close();
      }
    } catch (ClassCastException cce) {
      throw new ObjectAccessorException("Object found for "+jndi+" does not match the type of " + ejbHomeName, cce);
    } catch (NamingException ne) {
      throw new ObjectAccessorException("Lookup failed for " + jndi, ne);
    } catch (ClassNotFoundException cnfe) {
      throw new ObjectAccessorException("Cannot find ejb's home class " + ejbHomeName, cnfe);
    }

    Method init;
    try {
      // Looked up on the narrowed object's runtime class, with UOID as the single parameter type.
      init = ejb.getClass().getMethod(METHOD_INIT, UOID_CLASS);
    } catch (Exception e) {
      throw new ObjectAccessorException("Cannot find create() method for " + ejbHomeName, e);
    }
    try {
      // The return value of init is ignored and the bean itself is returned. Failures thrown
      // inside init arrive wrapped.
      init.invoke(ejb, uoid);
      return ejb;
    } catch (Exception e) {
      throw new ObjectAccessorException("Cannot access create() method for " + ejbHomeName, e);
    }
  }

  /**
   * Creates and calls brilelinCreate method.
   *
   * @param prefix package prefix for proxy
   * @param name   name (base part of) the entity class
   * @return newly created and initialized proxy instance of type object
   * @throws ObjectAccessorException when cannot create the proxy
   */
  public static Object createProxy(String prefix, String name) throws ObjectAccessorException {
    // get class of the proxy
    String proxyName = getProxyClassName(prefix, name);
    Class proxyClass = getProxyClass(proxyName);
    // execute create
    Method create;
    try {
      create = proxyClass.getMethod(METHOD_BRILELIN_CREATE);
    } catch (Exception e) {
      throw new ObjectAccessorException("Cannot find brilelinCreate() method for " + proxyName, e);
    }
    try {
      // A null target means brilelinCreate must be a public static method without parameters on the
      // proxy class.
      return create.invoke(null);
    } catch (Exception e) {
      throw new ObjectAccessorException("Cannot access brilelinCreate() method for " + proxyName, e);
    }
  }

  /**
   * Composes proxy class name.
   *
   * @param prefix package prefix
   * @param name   class name
   * @return proxy class name
   */
  private static String getProxyClassName(String prefix, String name) {
    TextBuilder tb = TextBuilder.newInstance();
    // A null or empty prefix gives the bare name. A missing trailing dot is added, so "a.b" and
    // "a.b." with "Foo" both give "a.b.Foo".
    if (!StringUtil.isEmpty(prefix)) {
      tb.append(prefix);
      if (prefix.charAt(prefix.length() - 1) != '.') {
        tb.append('.');
      }
    }
    tb.append(name);
    return tb.toString();
  }

  /**
   * Loads proxy class specified by the prefix+name.
   *
   * @param prefix package prefix
   * @param name   name (base part of) the entity class
   * @return loaded class
   * @throws ObjectAccessorException  if cannot load the proxy class
   */
  public static Class getProxyClass(String prefix, String name) throws ObjectAccessorException {
    return getProxyClass(getProxyClassName(prefix, name));
  }

  /**
   * Loads proxy class specified by the prefix+name.
   *
   * @param proxyName name of the proxy class
   * @return loaded class
   * @throws ObjectAccessorException  if cannot load the proxy class
   */
  public static Class getProxyClass(String proxyName) throws ObjectAccessorException {
    try {
      return Thread.currentThread().getContextClassLoader().loadClass(proxyName);
    } catch (ClassNotFoundException cnfe) {
      throw new ObjectAccessorException("Cannot find proxy class " + proxyName, cnfe);
    }
  }

  /**
   * Returns field value from object.
   *
   * @param obj       object to read value
   * @param fieldName field name to extract (first capital character)
   * @return field value
   * @throws ObjectAccessorException  if cannot read the field value
   */
  public static Object get(Object obj, String fieldName) throws ObjectAccessorException {
    // fieldName is appended as is, so it must already be capitalised: "Name" calls getName(). A
    // null obj ends up wrapped in ObjectAccessorException by the catch below.
    String getterName = TextBuilder.newInstance().append(METHOD_GETTER_PREFIX).append(fieldName).toString();
    // call the method by reflection
    try {
      Method method = getMethod(obj.getClass(), getterName, null);
      return method.invoke(obj);
    } catch (ObjectAccessorException oae) {
      // Rethrown unchanged so the not-found message from getMethod is not wrapped again.
      throw oae;
    } catch (Exception e) {
      throw new ObjectAccessorException("Cannot invoke method " + getterName, e);
    }
  }

  /**
   * Sets field value for object.
   *
   * @param obj       object to read value
   * @param fieldName field name to extract (first capital character)
   * @param param     parameter types (optional, can be <code>null</code>)
   * @param values    field values
   * @throws ObjectAccessorException  if cannot set the field value
   */
  public static void set(Object obj, String fieldName, Class[] param, Object[] values) throws ObjectAccessorException {
    String setterName = TextBuilder.newInstance().append(METHOD_SETTER_PREFIX).append(fieldName).toString();
    // call the method by reflection
    try {
      Method method = getMethod(obj.getClass(), setterName, param);
      method.invoke(obj, values);
    } catch (ObjectAccessorException oae) {
      throw oae;
    } catch (Exception e) {
      throw new ObjectAccessorException("Cannot invoke method " + setterName, e);
    }
  }

  /**
   * Adds value to array-field for object.
   *
   * @param obj       object to read value
   * @param fieldName field name to extract (first capital character)
   * @param param     parameter types (optional, can be <code>null</code>)
   * @param values    additional field values
   * @throws ObjectAccessorException  if cannot set the field value
   */
  public static void add(Object obj, String fieldName, Class[] param, Object[] values) throws ObjectAccessorException {
    String setterName = TextBuilder.newInstance().append(METHOD_SETTER_PREFIX).append(fieldName).toString();
    // call the method by reflection
    try {
      // Same call as set: the method is resolved with the "set" prefix, not a separate adder name.
      Method method = getMethod(obj.getClass(), setterName, param);
      method.invoke(obj, values);
    } catch (ObjectAccessorException oae) {
      throw oae;
    } catch (Exception e) {
      throw new ObjectAccessorException("Cannot invoke method " + setterName, e);
    }
  }

  /**
   * Returns method desription from the cache or populates it from the specified class.
   *
   * @param objClass        class with method
   * @param name       method name
   * @param param      method parameters
   * @return Java wrapper for the method
   * @throws ObjectAccessorException  if cannot get method description
   */
  public static Method getMethod(Class objClass, String name, Class[] param) throws ObjectAccessorException {
    try {
      // The cache key holds the parameter types, so each overload is cached on its own. A null
      // param looks up a method without parameters.
      String key = name + Arrays.toString(param);
      Method method = getFromCache(objClass, key);
      if (method == null) {
        method = objClass.getMethod(name, param);
        addToCache(objClass, key, method);
      }
      return method;
    } catch (NoSuchMethodException e) {
      throw new ObjectAccessorException("Method " + name + "(" + param + ") not found for class " + objClass.getCanonicalName());
    }
  }

  /**
   * Adds method to cache. Resets timeout if not set yet.
   *
   * @param objClass   class with method
   * @param methodName method name with its parameter types
   * @param method     Java wrapper for the method
   */
  protected static synchronized void addToCache(Class objClass, String methodName, Method method) {
    METHOD_CACHE.put(objClass.getName() + "." + methodName, method);
    // The window starts with the first entry after a clear and is not extended by later ones; all
    // entries are dropped together at the first lookup after it ends.
    if (CACHE_TIMEOUT == 0) {
      CACHE_TIMEOUT = System.currentTimeMillis() + CACHE_MAX_AGE;
    }
  }

  /**
   * Extracts method from cache. Clears cache in case of timeout (or first usage).
   *
   * @param objClass   class with method
   * @param methodName method name with its parameter types
   * @return Java wrapper for the method (<code>null</code> if not in cache
   */
  protected static synchronized Method getFromCache(Class objClass, String methodName) {
    // timeout clear
    if (System.currentTimeMillis() > CACHE_TIMEOUT) {
      // Resetting to 0 lets the next addToCache open a fresh window.
      CACHE_TIMEOUT = 0;
      METHOD_CACHE.clear();
      return null;
    }
    String name = objClass.getName() + "." + methodName;
    return METHOD_CACHE.get(name);
  }

  /**
   * Start the transaction
   * @return transaction
   * @throws Exception when cannot start a transaction
   */
  public static UserTransaction startTransaction() throws Exception {
    // The context is closed before begin(). The returned transaction has already begun, and the
    // caller must commit or roll it back.
    InitialContext ctx = new InitialContext();
    UserTransaction tx;
    try {
      tx = (UserTransaction) ctx.lookup("UserTransaction");
    } finally {
      ctx.close();
    }
    tx.begin();
    return tx;
  }

  /**
   * This class is not intended to be instantiated
   */
  private ObjectAccessor() {
  }
}
