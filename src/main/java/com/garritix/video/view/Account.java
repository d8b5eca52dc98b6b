/*
 * Carries one device's connection details (type, credentials, address, port, channel, MAC) and
 * four rev status and type values. Through Parcelable, Android can pass it between components.
 */
package com.garritix.video.view;

import android.os.Parcel;
import android.os.Parcelable;

public class Account implements Parcelable {
	
	private String devType;
	private String username;
	private String password;
	private String ip;
	private int port;
	private int channel;
	private String mac;
	private int revMainStatus;
	private int revSubStatus;
	private int revMainType;
	private int revSubType;

	/**
	 * Stores every argument as given, with no checks; null strings are allowed, since
	 * Parcel.writeString accepts null.
	 */
	public Account(String devType, String username, String password, String ip, int port, int channel, String mac, 
			int revMainStatus, int revSubStatus, int revMainType, int revSubType) 
	{
		this.devType = devType;
		this.username = username;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.channel = channel;
		this.mac = mac;
		this.revMainStatus = revMainStatus;
		this.revSubStatus = revSubStatus;
		this.revMainType = revMainType;
		this.revSubType = revSubType;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
	 * so reordering or adding a field on one side only shifts every later value into the wrong
	 * field.
	 */
	private Account(Parcel source) {
		devType = source.readString();
		username = source.readString();
		password = source.readString();
		ip = source.readString();
		port = source.readInt();
		channel = source.readInt();
		mac = source.readString();
		revMainStatus = source.readInt();
		revSubStatus = source.readInt();
		revMainType = source.readInt();
		revSubType = source.readInt();
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcelled data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(devType);
		dest.writeString(username);
		dest.writeString(password);
		dest.writeString(ip);
		dest.writeInt(port);
		dest.writeInt(channel);
		dest.writeString(mac);
		dest.writeInt(revMainStatus);
		dest.writeInt(revSubStatus);
		dest.writeInt(revMainType);
		dest.writeInt(revSubType);
	}

	/**
	 * Android finds this static field by the name CREATOR to rebuild an Account from a Parcel;
	 * newArray supplies the typed array used for parcelled arrays.
	 */
	public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {

		@Override
		public Account createFromParcel(Parcel source) {
			return new Account(source);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	public String getDevType() {
		return devType;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getChannel() 
	{
		return channel;
	}

	public String getMac()
	{
		return mac;
	}
	
	public int getRevMainStatus()
	{
		return revMainStatus;
	}
	
	public int getRevSubStatus()
	{
		return revSubStatus;
	}
	
	public int getRevMainType()
	{
		return revMainType;
	}
	
	public int getRevSubType()
	{
		return revSubType;
	}
}
