/*
 * Plain data holder: the four text fields start empty, and bin stays null until it is set.
 */
package com.ELDATRO.Upgrade;

import java.io.File;

/**
 * One vehicle row of an OBD upgrade sheet, tied to the .bin file found next to the sheet.
 */
public class Engine {
	public String Brand = "";
	public String Model = "";
	public String Year = "";
	public String Displacement = "";
	public File bin;
}
