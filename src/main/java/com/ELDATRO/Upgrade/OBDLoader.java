/*
 * Scans the OBD_upgrade directory on external storage for .xls spreadsheets and pairs each one
 * with a .bin file from the same directory. Every data row becomes an Engine record, and the
 * distinct makes, models, years and displacements are collected in sorted sets. Search must run
 * first: it clears all state and walks the tree through traverse, getBin and Loadxls. The filtered
 * lookups then narrow make, model, year and displacement in turn, and GetUpgradeFile returns the
 * .bin paired with the matching row.
 */
package com.ELDATRO.Upgrade;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class OBDLoader {
	private static final String TAG="OBDLoader";
	/**
	 * Built once when the class loads, so the scanned directory stays at the external storage root
	 * plus OBD_upgrade for the life of the process.
	 */
	private static final String UPGRADE_PATH = new StringBuilder(Environment.getExternalStorageDirectory().toString())
	  .append(File.separator).append("OBD_upgrade").toString();
	private List<Engine> mEngineList = new ArrayList<Engine>();
	private Set<String> mBrandSet = new TreeSet<String>();
	private Set<String> mModelSet = new TreeSet<String>();
	private Set<String> mYearSet = new TreeSet<String>();
	private Set<String> mDisplaceSet = new TreeSet<String>();
	
	public OBDLoader(){
		
	}
	
	/**
	 * Clears everything first, so a repeated scan rebuilds from disk instead of appending
	 * duplicate rows; until the first call, every getter and lookup returns an empty result.
	 */
	public void Search(){
		mEngineList.clear();
		mBrandSet.clear();
		mModelSet.clear();
		mYearSet.clear();
		mDisplaceSet.clear();
		traverse(new File(UPGRADE_PATH));
		Log.v(TAG,"mEngineList.size() ="+mEngineList.size());
		Log.v(TAG,"mBrandSet.size() ="+mBrandSet.size());
		Log.v(TAG,"mModelSet.size() ="+mModelSet.size());
		Log.v(TAG,"mYearSet.size() ="+mYearSet.size());
		Log.v(TAG,"mDisplaceSet.size() ="+mDisplaceSet.size());
	}
	
	/**
	 * Returns the live set, not a copy, so it changes on the next Search and edits by the caller
	 * reach this loader.
	 */
	public Set<String> getBrand(){
		return mBrandSet;
	}
	
	public Set<String> getModel(){
		return mModelSet;
	}
	
	public Set<String> getYear(){
		return mYearSet;
	}
	
	public Set<String> getDisplace(){
		return mDisplaceSet;
	}
	
	/**
	 * Matches with exact, case-sensitive equality; for example "audi" does not find rows stored as
	 * "Audi".
	 */
	public Set<String> getModel(String Brand){
		Set<String> mModel = new TreeSet<String>();
		for (Engine mEngine : mEngineList) {
			if(mEngine.Brand.compareTo(Brand)==0)
				mModel.add(mEngine.Model);
		}
		return mModel;
	}
	
	public Set<String> getYear(String Brand,String Model){
		Set<String> mYear = new TreeSet<String>();
		for (Engine mEngine : mEngineList) {
			if(mEngine.Brand.compareTo(Brand)==0&&mEngine.Model.compareTo(Model)==0)
				mYear.add(mEngine.Year);
		}
		return mYear;
	}
	
	public Set<String> getDisplace(String Brand,String Model,String Year){
		Set<String> mDisplace = new TreeSet<String>();
		for (Engine mEngine : mEngineList) {
			if(mEngine.Brand.compareTo(Brand)==0&&mEngine.Model.compareTo(Model)==0&&mEngine.Year.compareTo(Year)==0)
				mDisplace.add(mEngine.Displacement);
		}
		return mDisplace;
	}
	
	/**
	 * Returns the bin of the first engine in list order whose four fields all equal the arguments.
	 * Returns null when none match, and also when the matched row's directory held no .bin file.
	 */
	public File GetUpgradeFile(String Brand,String Model,String Year,String Displacement){
		Log.v(TAG, "[GetUpgradeFile]Brand ="+Brand+" Model ="+Model+"Year ="+Year+"Displacement ="+Displacement);
		for (Engine mEngine : mEngineList) {
			if(mEngine.Brand.compareTo(Brand)==0&&mEngine.Model.compareTo(Model)==0&&
			   mEngine.Year.compareTo(Year)==0&&mEngine.Displacement.compareTo(Displacement)==0)
			return mEngine.bin;
		}
		return null;
	}
	
	private File getBin(String path){
		File mPath = new File(path);
		if(mPath.isDirectory()){
		  File[] files = mPath.listFiles();
	      for(File file:files){
	    	  if(file.isDirectory()==false){
	    		  String filename = file.getName();
	    		  Log.v(TAG, "filename ="+filename);
	    		  // The type is the text after the last dot: "ecu.V2.BIN" gives "BIN", which
	    		  // lowercases to a match; a name with no dot yields the whole name, because
	    		  // lastIndexOf returns -1.
	    		  String filetype = filename.substring(filename.lastIndexOf(".")+1);
	    		  if(filetype.toLowerCase().compareTo("bin")==0){
	    			  // Takes the first match in listFiles order, which is not sorted, so with
	    			  // several .bin files the chosen one is not fixed.
	    			  return file;
	    		  }
	    	  }
	      }		
		}
		return null;
	}
	
	private void Loadxls(File file,File bin){
		Log.v(TAG, "[Loadxls] ="+file.getPath());
		Workbook mWorkbook = null;
		try {
			mWorkbook = Workbook.getWorkbook(file);
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mWorkbook==null)
			return;
		int mNumberOfSheets = mWorkbook.getNumberOfSheets();
		for(int i=0;i<mNumberOfSheets;i++){
			Sheet mSheet = mWorkbook.getSheet(i);
			// Row 0 is the header. Its cell texts decide which field each column fills, matched
			// exactly against "Car Make", "Model", "Year" and "Displacement".
			Cell[] tabName = mSheet.getRow(0);
			int nColumns = mSheet.getColumns();
			int nRows = mSheet.getRows();
			for(int nRow=1;nRow<nRows;nRow++){
				// Every row after the header yields an Engine, blank rows included; a field whose
				// header is absent keeps whatever Engine initialises it to.
				Engine mEngine = new Engine();
				mEngine.bin = bin;
				// Only the columns under a header cell are read; the sheet may be wider.
				for(int nColumn=0;nColumn<nColumns&&nColumn<tabName.length;nColumn++){
					Cell cell = mSheet.getCell(nColumn, nRow);
					if(tabName[nColumn].getContents().compareTo("Car Make")==0){
						mEngine.Brand = cell.getContents();
						Log.v(TAG, "engine.Brand ="+mEngine.Brand);
						mBrandSet.add(mEngine.Brand);
					}
					else if (tabName[nColumn].getContents().compareTo("Model")==0) {
						mEngine.Model = cell.getContents();
						mModelSet.add(mEngine.Model);
					}
					else if (tabName[nColumn].getContents().compareTo("Year")==0) {
						mEngine.Year = cell.getContents();
						mYearSet.add(mEngine.Year);
					}else if (tabName[nColumn].getContents().compareTo("Displacement")==0) {
						mEngine.Displacement = cell.getContents();
						mDisplaceSet.add(mEngine.Displacement);
					}
				}
				mEngineList.add(mEngine);
			}				
		}
		mWorkbook.close();
		Log.v(TAG, "mEngineList.size() ="+mEngineList.size());
	}
	
	private void traverse(File path){
		if(path.isDirectory()){
		   File[] files = path.listFiles();
		   // listFiles() returns null when the directory cannot be read
		   if(files==null)
			   return;
		   for(File file:files)
		   {
			   traverse(file);
		   }
  	    }
		else{
			String filename = path.getName();
			Log.v(TAG, "filename ="+filename);
			String filetype = filename.substring(filename.lastIndexOf(".")+1);
			if(filetype.toLowerCase().compareTo("xls")==0){
				// Each spreadsheet is tied to the .bin in its own directory; its rows are loaded
				// even when none is found, leaving their bin null.
				File bin = getBin(path.getParent());
				if(bin!=null){
					Log.v(TAG, "bin ="+bin.getPath());
				}
				Loadxls(path,bin);
			}
		}
	}
}
