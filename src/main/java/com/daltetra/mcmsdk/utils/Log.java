package com.daltetra.mcmsdk.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @brief This class allows to log in the terminal.
 */
public final class Log
{

    /**
     * Variable anyadida para habilitar o deshabilitar toda la traza
     * True es para habilitarlos false para deshabilitarlos todos
     */
	public static final boolean DEBUG_MODE = true; //debug

    /**
     * @brief {private} Default constructor */
    private Log()
    {

    }

    /**
     * @brief Display an information trace
     * @param message: Message to display
     */
    public static void i(String message)
    {
    	// DEBUG_MODE is a constant true, so this check always passes; setting it false silences
    	// every method in this class.
    	if (!DEBUG_MODE)
    		return;
    	
        // Passing message without concatenation hands a null message straight to android.util.Log.
        android.util.Log.i(getTag(), message);
    }

    /**
     * @brief Display an information trace
     * @param tag: Tag to add before the message
     * @param message: Message to display
     */
    public static void i(String tag, String message)
    {
    	if (!DEBUG_MODE)
    		return;
    	
        android.util.Log.i(tag, message);
    }

    /**
     * @brief Display an information trace
     * @param obj: Object whose simple class name is used as the tag
     * @param message: Message to display
     */
    public static void i(Object obj, String message)
    {
    	if (!DEBUG_MODE)
    		return;
	
        // obj must not be null; the tag is the simple name of its runtime class.
        android.util.Log.i(obj.getClass().getSimpleName(), message);
    }

    /**
     * @brief Display an error trace
     * @param message: Message to display
     */
    public static void e(String message)
    {
    	if (!DEBUG_MODE)
    		return;
    	
        // Concatenating with "" turns a null message into the text "null" before it reaches
        // android.util.Log.
        android.util.Log.e(getTag(), ""+message);
    }

    /**
     * @brief Display an error trace
     * @param tag: Tag to add before the message
     * @param message: Message to display
     */
    public static void e(String tag, String message)
    {
    	if (!DEBUG_MODE)
    		return;
    	
        android.util.Log.e(tag, ""+message);
    }

    /**
     * @brief Display an error trace
     * @param obj: Object whose simple class name is used as the tag
     * @param message: Message to display
     */
    public static void e(Object obj, String message)
    {
    	if (!DEBUG_MODE)
    		return;
    	
        android.util.Log.e(obj.getClass().getSimpleName(), ""+message);
    }

    /**
     * @brief Display a debug trace
     * @param message: Message to display
     */
    public static void d(String message)
    {
    	if (!DEBUG_MODE)
    		return;
    	
        android.util.Log.d(getTag(), ""+message);
    }

    /**
     * @brief Display a debug trace
     * @param tag: Tag to add before the message
     * @param message: Message to display
     */
    public static void d(String tag, String message)
    {
    	if(!DEBUG_MODE)
    		return;
    	
        android.util.Log.d(tag, ""+message);
    }

    /**
     * @brief Display a debug trace
     * @param obj: Object whose simple class name is used as the tag
     * @param message: Message to display
     */
    public static void d(Object obj, String message)
    {
    	if (!DEBUG_MODE)
    		return;
    	
        android.util.Log.d(obj.getClass().getSimpleName(), ""+message);
    }

    /**
     * @brief Display a warning trace
     * @param message: Message to display
     */
    public static void w(String message)
    {
    	if (!DEBUG_MODE)
    		return;
    	
        android.util.Log.w(getTag(), message);
    }

    /**
     * @brief Display a warning trace
     * @param tag: Tag to add before the message
     * @param message: Message to display
     */
    public static void w(String tag, String message)
    {
    	if(!DEBUG_MODE)
    		return;
    	
        android.util.Log.w(tag, message);
    }

    /**
     * @brief Display a warning trace
     * @param obj: Object whose simple class name is used as the tag
     * @param message: Message to display
     */
    public static void w(Object obj, String message)
    {
    	if (!DEBUG_MODE)
    		return;
    	
        android.util.Log.w(obj.getClass().getSimpleName(), message);
    }

    /**
     * @brief Display an exception trace
     * @param message: Message to display
     */
    public static void wtf(String message)
    {
        // Display only in DEBUG mode
    	if (!DEBUG_MODE)
    		return;
    	
        android.util.Log.wtf(getTag(), message);
    }

    /**
     * @brief Display an exception trace
     * @param tag: Tag to add before the message
     * @param message: Message to display
     */
    public static void wtf(String tag, String message)
    {
        // Display only in DEBUG mode
    	if(!DEBUG_MODE)
    		return;
    	
        android.util.Log.wtf(tag, message);
    }

    /**
     * @brief Display an exception trace
     * @param obj: Object whose simple class name is used as the tag
     * @param message: Message to display
     */
    public static void wtf(Object obj, String message)
    {
        // Display only in DEBUG mode
    	if (!DEBUG_MODE)
    		return;
    	
        android.util.Log.wtf(obj.getClass().getSimpleName(), message);
    }

    /**
     * @brief Generate TAG to use in each trace. It contains the ClassName.MethodName of the caller
     */
    private static String getTag()
    {
        // Frame 4 is the caller only when getTag is invoked straight from a one-argument Log
        // method that the caller called directly; any extra wrapper shifts the frame and the tag
        // names the wrong method.
        String regex = ".*\\.(.*?)\\((.*?)\\..*";  //.Anything
                                                    //Dot (escaped)
                                                    //Anything (captured)
                                                    //Open parenthesis (escaped)
                                                    //Anything (captured)   
                                                    //(not captured)
        String tag = "";
        /* index 4 is the code that called the log method */
        String stackTrace = Thread.currentThread().getStackTrace()[4].toString();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(stackTrace);
        // For "com.x.Foo.bar(Foo.java:42)" group 1 is "bar" and group 2 "Foo", giving "Foo.bar";
        // group 2 comes from the file name, so an inner class logs under its outer file's name.
        if (matcher.find())
        {
            /*  0 - Complete stack trace
                1 - Method
                2 - Class*/
            tag = matcher.group(2) + "." + matcher.group(1);
        }
        // Stays empty when the frame has no dotted file name in parentheses, such as "(Native
        // Method)".
        return tag;
    }
}
