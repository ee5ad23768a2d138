/*
 * Shows a text agreement screen. onCreate sets up a custom title bar, then iniData sets the title
 * and loads the asset xieyi2.txt into contextTv as UTF-8 text. Two helpers work on files by path:
 * getCodeFormat names a charset from a file's leading bytes, and readWord extracts the text of a
 * Word file through WordExtractor.
 */
package com.norvalia.mashang;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.textmining.text.extraction.WordExtractor;

public class XieyiActivity extends BaseActivity {

	private ImageButton back;
	private TextView mTitle;
	TextView contextTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_xieyi1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title); 
		iniView();
		iniData();
	}

	public void doBack(View view){
		finish();
	}
	
	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		contextTv = (TextView) findViewById(R.id.xieyi_tv);
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("云帆服务协议");
		initJsonData();
	}
	
	
	/**
	 * The whole asset is read into memory and decoded as UTF-8. An IOException is only printed,
	 * which leaves the text view empty.
	 */
	private void initJsonData() {  
        try {  
            InputStream is = getAssets().open("xieyi2.txt");  
            String text = new String(InputStreamToByte(is), "UTF-8");
            is.close();  
            contextTv.setText(text);
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
          
          
    }  
	
	/**
	 * Looks for a byte order mark in the first three bytes. EF BB BF gives utf-8, FF FE gives
	 * unicode, FE FF gives utf-16be, and a file with no matching mark falls to GBK. That includes
	 * a file shorter than the checked bytes, whose array slots stay zero.
	 */
	public String getCodeFormat(String filepath)
	{
		File file = new File(filepath);
		byte[] first3bytes = new byte[3];
		FileInputStream fis = null;
		BufferedInputStream in = null;
		try{
			fis = new FileInputStream(file);
	        in = new BufferedInputStream(fis);
	        // mark and reset return the stream to its start after the bytes are peeked.
	        in.mark(4);
	        in.read(first3bytes);//找到文档的前三个字节并自动判断文档类型。   
	        in.reset();
		}catch(IOException e){
			try {
				in.close();
				fis.close();
			} catch (Exception e2) {
			} 
		}  finally{
			try {
				in.close();
				fis.close();
			} catch (Exception e) {
			} 
		}
		
        
        String codeformat;
        if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB
                        && first3bytes[2] == (byte) 0xBF) {
            codeformat = "utf-8";
        } else if (first3bytes[0] == (byte) 0xFF
                        && first3bytes[1] == (byte) 0xFE) {
            codeformat = "unicode";
        } else if (first3bytes[0] == (byte) 0xFE
                        && first3bytes[1] == (byte) 0xFF) {
            codeformat = "utf-16be";
        } else if (first3bytes[0] == (byte) 0xFF
                        && first3bytes[1] == (byte) 0xFF) {
            codeformat = "utf-161e";
        } else {
            codeformat = "GBK";
        }
        return codeformat;
	}
	
	/**
	 * Copies the stream one byte at a time until read returns -1, then returns everything read.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}
	
	/** 读取word  
     * @param file 文件  
     */    
    public String readWord(String file){    
        // Stays null, and is returned as null, when the file is missing or extraction throws.
        String text = null;    
        try {    
            FileInputStream in = new FileInputStream(new File(file));    
            WordExtractor extractor=new WordExtractor();    
            text=extractor.extractText(in);    
        } catch (FileNotFoundException e) {    
            e.printStackTrace();  
            Log.d("----catach", "1");
        } catch (Exception e) {    
            e.printStackTrace();    
            Log.d("----catach", "2");
        }    
        return text;    
    } 
}
