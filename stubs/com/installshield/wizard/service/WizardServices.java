// Stand-in for the installer runtime: its services, the console the person answers at, and the
// resolving of $W(...) and $A(...) in strings.
package com.installshield.wizard.service;

import com.installshield.product.ProductTree;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.service.file.FileService;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds three services by name, made in the constructor, and registers itself with the product
 * tree it is given; getService throws ServiceException for any other name. Console answers come
 * through readLine, which echoes the line when no console is attached and throws
 * NoSuchElementException at the end of input. resolveString replaces $A and $W references through
 * the archive variables and the wizard tree, and leaves unknown ones as written.
 */
public class WizardServices {
    private static final int cNoService = 200;
    private static final Pattern cVariable = Pattern.compile("\\$([AW])\\(([^)]*)\\)");

    private final Map<String, Object> mServices = new HashMap<String, Object>();
    private final Map<String, String> mArchiveVariables;
    private final BufferedReader mIn;
    private final PrintStream mOut;

    /**
     * @param archiveVariables the values of $A(name), as the installer build set them
     */
    public WizardServices(ProductTree productTree, Map<String, String> archiveVariables, InputStream in, PrintStream out) {
        mArchiveVariables = archiveVariables;
        mIn = new BufferedReader(new InputStreamReader(in));
        mOut = out;
        mServices.put("fileService", new FileService());
        mServices.put("productService", new ProductService(productTree));
        mServices.put("registryService", new RegistryService(out));
        productTree.setServices(this);
    }

    public Object getService(String name) {
        Object service = mServices.get(name);
        if (service == null) {
            throw new ServiceException(cNoService, "no service " + name);
        }
        return service;
    }

    /** Lists the choices and hands back the very object chosen; an empty answer is the default. */
    public Object getUserInput(String title, String message, String[] choices, String defaultChoice) {
        mOut.println(title + ": " + message);
        for (;;) {
            for (int i = 0; i < choices.length; i++) {
                mOut.println("  " + (i + 1) + ") " + choices[i]);
            }
            String answer = readLine("Choice [" + defaultChoice + "]: ").trim();
            if (answer.length() == 0) {
                return defaultChoice;
            }
            try {
                return choices[Integer.parseInt(answer) - 1];
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                mOut.println("Enter a number from 1 to " + choices.length + ".");
            }
        }
    }

    public void displayUserMessage(String title, String message, int type) {
        mOut.println(title + ": " + message);
    }

    /**
     * Reads one answer from the console; at the end of the input the wizard is canceled with
     * NoSuchElementException.
     */
    public String readLine(String prompt) {
        mOut.print(prompt);
        mOut.flush();
        String line;
        try {
            line = mIn.readLine();
        } catch (IOException e) {
            throw new ServiceException(cNoService, e.toString());
        }
        if (line == null) {
            throw new NoSuchElementException("end of input");
        }
        if (System.console() == null) {
            mOut.println(line);
        }
        return line;
    }

    public PrintStream getOut() {
        return mOut;
    }

    /**
     * Replaces each $A(name) by the archive variable and, where a wizard tree is given, each
     * $W(beanId.property) by the value of that bean; anything unknown stays as it is.
     */
    public String resolveString(String text, WizardTree wizardTree) {
        if (text == null) {
            return null;
        }
        Matcher matcher = cVariable.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(2);
            Object value;
            if (matcher.group(1).equals("A")) {
                value = mArchiveVariables.get(name);
            } else {
                int dot = name.indexOf('.');
                value = wizardTree == null || dot < 0 ? null : wizardTree.getBeanValue(name.substring(0, dot), name.substring(dot + 1));
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value.toString()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** Reads a JavaBeans property through its getter. */
    public static Object getProperty(Object bean, String property) {
        return invoke(getDescriptor(bean, property).getReadMethod(), bean);
    }

    /** Writes a JavaBeans property through its setter. */
    public static void setProperty(Object bean, String property, Object value) {
        invoke(getDescriptor(bean, property).getWriteMethod(), bean, value);
    }

    private static PropertyDescriptor getDescriptor(Object bean, String property) {
        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (descriptor.getName().equals(property)) {
                    return descriptor;
                }
            }
        } catch (IntrospectionException e) {
            throw new ServiceException(cNoService, e.toString());
        }
        throw new ServiceException(cNoService, "no property " + property + " in " + bean.getClass().getName());
    }

    private static Object invoke(Method method, Object bean, Object... arguments) {
        if (method == null) {
            throw new ServiceException(cNoService, "the property has no such accessor in " + bean.getClass().getName());
        }
        try {
            return method.invoke(bean, arguments);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new ServiceException(cNoService, e.toString());
        }
    }
}
