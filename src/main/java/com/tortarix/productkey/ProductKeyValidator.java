/*
 * Checks a 20-digit product key by recomputing the weighted mod-7 check digit that ends each
 * 5-digit quarter, and reads back a six-digit counter stored in digit pairs. A counter strictly
 * between 1 and 99999 marks the key as free.
 */
package com.tortarix.productkey;

/***********************************************************************************************************************
 * 
 * The class ProductKeyValidator is the Validator for validating product keys.
 * 
 **********************************************************************************************************************/

public class ProductKeyValidator 
{
	
	private String productKey = null;
	
	public ProductKeyValidator()
	{
		
	}
	
	public ProductKeyValidator(String prodId)
	{
		this.productKey = prodId;
	}
	
	public ProductKeyValidator(String prodId,boolean isFree)
	{
		this.productKey = prodId;
	}
	
	public boolean verifyChecksum(String key)//compares the checksum digit of each quarter of the key with one computed at runtime
	{
		int prodId;
		int checksum;
		int num;
		int r1;
		int r2;
		int r3;
		int r4;
		int genChksum;
		
		int length = key.length();
		int k = 0;
		int j;
		int i;
		
		 for (i=0;i<4;i++)    //loop for 4 times to fetch each quarter of the key
         {
             j = k;
             // Each quarter is length/4 characters, so a 20-character key splits into 0-4, 5-9,
             // 10-14 and 15-19.
             String set = key.substring(j,k+= length/4);
             prodId = Integer.parseInt(set);             
             checksum = prodId % 10;    //  Get the checksum 
             num = prodId / 10;    //  get the digits other than checksum 
             r1 = num / 1000; 
             r2 = (num % 1000) / 100;
             r3 = ((num % 1000) % 100) / 10;
             r4 = ((num % 1000) % 100) % 10;           
             // For the quarter "06811", num is 681, so r1..r4 are 0,6,8,1 and (0+12+8+2)%7 = 1,
             // which matches the last digit 1.
             genChksum = (r1 + 2*r2 + r3 + 2*r4) % 7;
                        
             if(checksum != genChksum)
             {
            	return false;
             }
         }         
         return true; 
	}
	
	
	
	public  boolean isFreeVersion(String key)
	  {
	    int counter = getCounter(key);
	    if(counter > 1 && counter < 99999)
	    {
	      return true;
	    }
	    else
	      return false;
	  }
	
	public int getCounter(String key)
	  {
		int j ;
		int i;
	    int k;
	  	int ctr;
		
	    StringBuffer counter_str = new StringBuffer();     
	     for(j=1;j<20;j+=5)
	     {
	         // Offset 11 starts the build number, so the counter pairs come only from offsets 1-2,
	         // 6-7 and 16-17.
	         if(j%11 == 0)
	            continue;
	         
	         i = j;  
	         k = i+2;  
	         counter_str.append(key.substring(i,k));                 
	     }   
	     // Leading zeros are dropped here, so the pairs "00", "01", "23" give 123.
	     ctr = Integer.parseInt(counter_str.toString());
	     return ctr;
	  }
	
	
	
	  
       public static void main(String[] args)
    {
	   ProductKeyValidator validator = new ProductKeyValidator();
		
		if(validator.verifyChecksum("06811341051001313065"))
			System.out.println("Valid ProductKey");	
	}
}
