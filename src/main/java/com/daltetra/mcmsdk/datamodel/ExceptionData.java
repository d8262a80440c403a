/*
 * Describes a caught exception and turns it into an XML report. The constructor captures the
 * application, system and device data from the Tracker singleton; the caller then sets name,
 * message and stack, and serializeExceptionToXML writes an indented UTF-8 document with app, os,
 * device, details, message and stack elements.
 */
package com.daltetra.mcmsdk.datamodel;

import android.content.Context;
import android.util.Xml;

import com.daltetra.mcmsdk.controllers.Tracker;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ExceptionData {

	private String mStack;
	private String mMessage;
	private String mNameException;
	private Context mContext;
	private ApplicationClientData mApplicationClientData;
	private DeviceFeaturesData mDeviceFeaturesData;
	private MobileSystemData mMobileSystemData;

	
	/**
	 * The Tracker must already hold its application, system and device data here; the references
	 * taken now are what serialization reads later.
	 */
	public ExceptionData(Context context) {
		mContext = context;
		mApplicationClientData = Tracker.getInstance(mContext)
				.getmApplication();
		mMobileSystemData = Tracker.getInstance(mContext).getmSystem();
		mDeviceFeaturesData = Tracker.getInstance(mContext).getmDevice();
	}
	

	public String getmStack() {
		return mStack;
	}

	public void setmStack(String mStack) {
		this.mStack = mStack;
	}

	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public String getmNameException() {
		return mNameException;
	}

	public void setmNameException(String mNameException) {
		this.mNameException = mNameException;
	}

	public String serializeExceptionToXML() {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		// Turns on line breaks and indentation in the output; this call is outside the try block,
		// so an error from it reaches the caller.
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

		try {
			serializer.setOutput(writer);
			// <?xml version="1.0" encoding="UTF-8" standalone="yes" ?>
			serializer.startDocument("UTF-8", true);

			// <exception>
			serializer.startTag(null, "exception");

			// <app id="" version="" package="" />
			serializer.startTag(null, "app");

			serializer.attribute(null, "id", mApplicationClientData.getmAppId());
			// The "" + prefix turns a null value into the text "null" rather than passing null.
			serializer.attribute(null, "version", ""
					+ mApplicationClientData.getmAppVersion());
			serializer.attribute(null, "package", ""
					+ mApplicationClientData.getmAppPackage());
			serializer.endTag(null, "app");

			// <os platform="" version="" kernel="" build="" language="" />
			serializer.startTag(null, "os");
			serializer.attribute(null, "platform",mMobileSystemData.getmOSPlatform());
			serializer.attribute(null, "version", "" + mMobileSystemData.getmOSVersion());
			serializer.attribute(null, "kernel", "" + mMobileSystemData.getmOSKernel());
			serializer.attribute(null, "build", "" + mMobileSystemData.getmOSBuild());
			serializer.attribute(null, "language", "" + mMobileSystemData.getmOSLanguage());
			serializer.endTag(null, "os");
			
			// <device brand="" model="" />
			serializer.startTag(null, "device");
			serializer.attribute(null, "brand", "" + mDeviceFeaturesData.getmDeviceBrand());
			serializer.attribute(null, "model", "" + mDeviceFeaturesData.getmDeviceModel());
			serializer.endTag(null, "device");
			
			// <details name="" />
			serializer.startTag(null, "details");
			serializer.attribute(null, "name", "" + mNameException);
			serializer.endTag(null, "details");
			
			serializer.startTag(null,"message");
			// Message and stack go in as element text, which the serializer escapes, so characters
			// such as < and & in a stack trace stay valid XML.
			serializer.text(""+mMessage);
			serializer.endTag(null, "message");
			
			serializer.startTag(null,"stack");
			serializer.text(""+mStack);
			serializer.endTag(null, "stack");
			
			serializer.endTag(null, "exception");
			
			serializer.endDocument();


		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

}
