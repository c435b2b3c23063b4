package com.tortarix.productkey;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/***********************************************************************************************************************
 * 
 * The class ProductKeyGenerator is the generator for generating product keys.
 * 
 **********************************************************************************************************************/
public class ProductKeyGenerator
{

    /**
     * Shared by all instances: every generate method overwrites slots of this one array, each slot
     * holding a single digit as a string, so two generators in use together build the same key.
     */
    private static String[] productkey = new String[20];
    private String freeProductKey = null;
    private String buildNumber = null; 
    private String version     = null;
    private List listOfCtrs = new ArrayList();
    /**
     * The default range gives six-digit counters, which ProductKeyValidator.isFreeVersion never
     * reports as free.
     */
    private int lowerRange = 100000;
    private int upperRange = 999999;
    private boolean isFreeVersion = false;
   
    public ProductKeyGenerator()
    {
    	this.version = "1.0.6";
    	this.buildNumber = "198";
    }
    
    public ProductKeyGenerator(String versionNo, String buildNo)
    {
    	this.version = new String(versionNo);
    	this.buildNumber = buildNo;    	
    }
    
    /**
     * A null version or build number leaves that field null instead of taking the defaults.
     */
    public ProductKeyGenerator(String versionNo, String buildNo, boolean isFree)
    {
    	if(versionNo != null)
    		this.version = versionNo;
    	if(buildNo != null)
    		this.buildNumber = buildNo;
    	this.isFreeVersion = isFree;
    }
    
    /**
     * Free versions take any value above 1; otherwise only values above 100000 change the bound,
     * and anything else is ignored.
     */
    public void setLowerRange(int lr)
    {
    	if(this.isFreeVersion)
    	{
    		if(lr > 1)
    			this.lowerRange = lr;
    	}
    	if(lr > 100000)
    		this.lowerRange = lr;
    	
    }
    
    /**
     * Same acceptance rule as setLowerRange.
     */
    public void setUpperRange(int ur)    
    {
    	if(this.isFreeVersion)
    	{
    		if(ur > 1)
    			this.upperRange = ur;
    	}
    	else if(ur > 100000)
    		this.upperRange = ur;
    	
    }
    
    /**
     * The method generateProductKey fills each essential field of the
     * 20 digit product key and writes the generated keys to a text file.
     * For the free version only one key is generated and kept in memory.
     */
       
    public void generateProductKey() throws IOException
    {
    	File file = new File("C://ProductKey.txt");
    	// Without append mode this creates or empties the file on every run, including the free
    	// version, where nothing is written to it.
    	FileWriter fw = new FileWriter(file); 
		
    	int i;
    	int rI;
    	// Here the day and month are taken from the current date
    	generateDate();
    	// Here the release version no. is filled in
        generateVersion(version);
    	// Here the release build no. is filled in
        generateBuildNumber(this.buildNumber);    
       
        /* 
         * Picking up ints for counter field within the specified range and
         * generating a counter for each int and writing the product key per
         * iteration to a text file
         */
        try
        {
        	// Date, version and build stay fixed for the whole run; each pass rewrites only the
        	// counter and then the checksums, which must come after the counter because they read
        	// its digits.
        	for(i=0;i<50;i++)
        	{
        		  rI = pickRangeInts(this.lowerRange, this.upperRange);
        		  if(findDuplicateCtr(rI))
        		  {
        			  	System.out.println("A duplicate counter is generated");
        			  	// Decrementing i repeats this pass, so a rejected counter still leaves 50
        			  	// keys in the file.
        			  	i--;
        		  }
        		  else
        		  {
        			    String ctr = null;
		                // Left-pads to six digits, e.g. 42 becomes "000042"; generateCounter reads
		                // exactly six characters, so any digits past the sixth are dropped.
		                if(rI/10 == 0)
		                	ctr = new StringBuilder("00000").append(rI).toString();
		                else if(rI/100 == 0)
		                	ctr = new StringBuilder("0000").append(rI).toString();
		                else if(rI/1000 == 0)
		                	ctr = new StringBuilder("000").append(rI).toString();
		                else if(rI/10000 == 0)
		                	ctr = new StringBuilder("00").append(rI).toString();
		                else if(rI/100000 == 0)
		                	ctr = new StringBuilder("0").append(rI).toString();
		                else
		                	ctr = new StringBuilder().append(rI).toString();
                     
                        generateCounter(ctr);
                        listOfCtrs.add(rI);
                        generateChecksum();
                        // The free version keeps only the first key and stops.
                        if(this.isFreeVersion)
                        {
                            freeProductKey = getProductKey();                            
                            break;
                        }
                        else
                        {
                        	fw.write(getProductKey()+ "\n");
                        }
        		  }
        		 
                  
            }
        	fw.close();
        }
    	 catch (IOException e){}
    	
    }
    
     /**
      * The method generateDate generates the days and month fields and saves them in the product key.
      */
 
    public void generateDate()
    {
    	Calendar cal = new GregorianCalendar();
 	int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        
        int k = 0;
        int j;
        
        String day_str = null;
        String mon_str = null;
        String date_str = null;
        if(day/10 == 0)
        	day_str = new StringBuilder("0").append(day).toString();
        else 
        	day_str = new StringBuilder().append(day).toString();       
        if(month/10 == 0)
        	 mon_str = new StringBuilder("0").append(month).toString();
        else
        	mon_str = new StringBuilder().append(month).toString();        
        // day takes 2 and month takes 2 places
        date_str = new StringBuilder(day_str).append(mon_str).toString();
        
        // Writes "DDMM" into positions 0, 5, 10 and 15, e.g. 7 March gives "0703", so 0, 7, 0 and
        // 3 go there.
        for(j=0;j<20;j++)
        {
            if(j%5 == 0)                 //  every fifth position holds one digit of day and month
            {
                productkey[j] = date_str.substring(k,k+1);
                ++k;
            }
        }
    }
    
    /**
     * The method generateCounter saves the 6 digits of the given counter String in pairs
     * at positions 1-2, 6-7 and 16-17 of the product key.
     */
     
    public void generateCounter(String counter)
    {
    	int j;
        int i;
        int k = 0;
        
        // Visits 1, 6 and 16, since 11 starts the build number; pairs go to j and j+1, so "684130"
        // gives 68, 41 and 30.
        for(j=1;j<20;j+=5)     //   incremented by 5 to reach the places reserved for counter
        {
            if(j%11 == 0)               // this place is reserved for the Build Number.
                continue;
            
            i = j;
            for(int r=0;r<2;r++)
            {
                productkey[i++] = counter.substring(k,k+1);
                k++;
            }
        }       
       
    }
    
    /**
     * The method generateChecksum generates the checksum values of the product key.
     * For every group of 5 positions the 4 digits preceding the checksum position are combined
     * by a simple weighted formula modulo 7. The checksum value is then saved to the product key. 
    */
    
    public void generateChecksum()
    {
    	int i;
       
        StringBuffer buf = new StringBuffer();
       
        int[] n = new int[4];
        int k = 0;
        // Positions 4, 9, 14 and 19 take a checksum of the four digits before them, e.g. "0681"
        // parses to 681, digits 0, 6, 8, 1, and (0+12+8+2)%7 = 1. Each checksum is one digit from
        // 0 to 6.
        for(i=0;i<20;i++)
        {
            if((i+1)%5 == 0)
            {
            	int r1;
            	int r2;
            	int r3;
            	int r4;
            	int checksum;
                int cr = Integer.parseInt(buf.toString());
                
                r1 = cr/1000; 
                r2 = (cr%1000)/100;
                r3 = ((cr%1000)%100)/10;
                r4 = ((cr%1000)%100)%10;                
                n[k++] = r1+r2+r3+r4;                 
                checksum = (r1 + 2*r2 + r3 + 2*r4)%7;
                String chksum = new StringBuilder().append(checksum).toString();
                productkey[i] = chksum;                
                buf = new StringBuffer();  
            }
            else
            	buf.append(productkey[i]);
        }
    
    }
    
    /**
     * The method getProductKey assembles up all the fields and concatenates 
     * them into a 20-digit String which ends up as the product key.
     * @return String The product key as a 20-digit string
     */
    
    public String getProductKey()
    {
    	int i;
    	StringBuffer buffer = new StringBuffer(0);
        for(i = 0; i < 20; ++i)
        {
            buffer.append(productkey[i]);
        }
        return buffer.toString(); 
    }
    
    public String getFreeProdKey()
    {
    	return this.freeProductKey;
    }
    
    public void generateVersion(String versionNo)
    {
    	int j;
        StringTokenizer tokens = new StringTokenizer(versionNo,".");
        // Visits 3, 8 and 18, one token each; the version needs at least three dot-separated
        // tokens or nextToken throws, and each token must be one character to keep the key at 20.
        for(j=3;j<20;j+=5)    //    starting at the 3rd place and incremented by 5 to reach the places reserved for version 
        {
            if(j%13 == 0)               // this place is reserved for the Build Number.
                continue;
            
            productkey[j] = tokens.nextToken();                 
        }       
    }

    public void generateBuildNumber(String buildNo)
    {
        int i;
        int k = 0;
        
        // Positions 11 to 13 take the first three characters; a shorter build number throws
        // StringIndexOutOfBoundsException.
        for(i=11;i<14;i++)        
        {            
            productkey[i] = buildNo.substring(k,k+1);
            k++;            
        } 
    }
    
    /*
	 * Function to return a random int within a range
	 */
    public int pickRangeInts(int lo, int hi)
    { 
	     Random rn = new Random();
	     // Requires hi >= lo. The remainder of a possibly negative nextInt() lies in -(n-1)..n-1,
	     // and negating it cannot overflow, so the result is lo..hi; with the defaults n is
	     // 900000.
	     int n = hi - lo + 1;
	     int i = rn.nextInt() % n;
	     
	     if(i<0)
	     {
	    	 i = -i;         
	     }
	   	 return lo + i;
		
    }
           
    // returns true if a duplicate is found
    public boolean findDuplicateCtr(int ctr)
    {
    	if(listOfCtrs.size() == 0)
    		return false;
    	
    	Iterator<Integer> iter = listOfCtrs.iterator();
    	while(iter.hasNext())
    	{
    		if(Integer.valueOf(ctr).equals(iter.next()))
    			return true;
    		
    	}   
    	
		return false;
    }
    
    public static void main(String[] args)
    {
 	   ProductKeyGenerator generator = new ProductKeyGenerator();
 	  try
 	  {
 		 generator.generateProductKey();
 	  }
           catch(Exception e){}
	}
}
