/*
 * Decides whether an applet may run by reading big-endian ints from "registered.lic" beside the
 * applet's code base, decoding them to a string and comparing that string with the host of the
 * applet's document base. The same object can also encode a string: EncryptString stores the
 * encoded ints in tempCipher and returns them joined by "=". Both directions use one layout: a
 * leading offset, one int per character, and a trailing key that seeds the rrotate chaining.
 */
import java.applet.Applet;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class LicenseChecker {

    public LicenseChecker(Applet applet) {
        this.applet=applet;
    }

    public String host() {
		if(applet==null)
			return null;

	return applet.getDocumentBase().getHost();
	}

    /**
     * Returns false with no applet, on a malformed URL (after a status message and a five-second
     * pause), or on an I/O error; otherwise it returns true only when the decoded text equals
     * host().
     */
    public boolean Authorized() {

	// Applet에서 사용
	if(applet==null)
		return false;

	DataInputStream dis;

	int int_data[]=new int[1024];

	int idx=0;
	boolean stop = false;
	String filename = new String("registered.lic");
	InputStream j;
	URL url;

	try {
		url = new URL(applet.getCodeBase(), filename);
	} catch(MalformedURLException e) {
		applet.showStatus("ERROR : " + e.toString());
		sleep(5000);
		return false;
	}

	if (url==null)
		return false;

	try {
	    	j=url.openStream();
    		dis = new DataInputStream(j);
	        // Reads at most 1024 ints. The pass that hits EOF still increments idx, so idx-1 ints
	        // were read: a 3-int file ends with idx 4. A file of 1024 or more ints stops without
	        // EOF, and its 1024th int is dropped.
	        do {
			try {
		    	int_data[idx] = dis.readInt();
			} catch(EOFException e) {
			stop = true;
			}

        		idx++;

	    	} while (!stop && idx<1024);

		int int_cipher[]=new int[idx-1];

		for(int i=0;i<idx-1;i++)
			int_cipher[i]=int_data[i];

		return (decrypt(int_cipher).equals(host())) ? true : false;

	} catch (IOException e) {
		applet.showStatus("Error : " + e.toString());
		return false;	
	}
}

	public String decryptCipher(int cipher[]) {
		return decrypt(cipher);
	}
	
	private int[] encrypt(String key) {
	int rand=0,line=0;

	if(key==null)
		return null;
	else
			rand=(int)(Math.random()*1e9);

	String str=new String();
	char str2[]=key.toCharArray();
	// Index 0 holds a random offset added to every char. The last slot holds a second random key
	// that seeds both chaining passes.
	int cipher[]=new int[key.length()+2];
	cipher[0]=rand;
	line=1;
	for(int i=0;i<str2.length;i++)
		cipher[line++]=str2[i]+rand;

	rand=(int)(Math.random()*1e8)+76522;
	int r=rand;

	for(int i=1;i<str2.length+1;i++) {

		int bit1=0,bit2=0;
		// Even positions move the low 16 bits up and OR in the word shifted arithmetically right
		// by 16. Odd positions are inverted, their bytes reordered from b1 b2 b3 b4 to b2 b1 b4
		// b3, and inverted again.
		if(i%2==0) {

			bit1=(int)(cipher[i]>>16);
			cipher[i]<<=16;
			cipher[i]|=bit1;

		}
		else {

			cipher[i]^=0xFFFFFFFF;
			Integer.toHexString(cipher[i]);
			bit1=(int)((cipher[i]>>24)&0xff);
			bit2=(int)((cipher[i]>>16)&0xff);
			int bit3=(int)((cipher[i]>>8)&0xff);
			int bit4=(int)(cipher[i]&0xff);
			cipher[i]=(bit1<<16)|(bit2<<24);
			cipher[i]|=((bit4)<<8)|(bit3);

			cipher[i]^=0xFFFFFFFF;
		}
		// Each word is XORed with the previous result, starting from the second key.
		r^=cipher[i];
		cipher[i]=r;

	}

	r=rand;
	// XORs each word with the previous output rotated right by the word's position.
	for(int i=1;i<str2.length+1;i++) {
		cipher[i]^=rrotate(r,i); 
		r=(int)cipher[i];
	}

	cipher[cipher.length-1]=rand;

	return cipher;
}

    /**
     * Pauses for x milliseconds and ignores interrupts.
     */
    private void sleep(int x){
        try{
            Thread.sleep(x);
        }catch(InterruptedException e){}
    }

	/**
	 * Works on the array in place. It peels the two XOR chains, using the trailing key as the
	 * first seed, then reverses the odd/even bit shuffle. Finally it subtracts the leading offset,
	 * so a 4-int input gives 2 chars.
	 */
	private String decrypt(int cipher[]) {
		if(cipher.length<1)
			return null;

		int r=0;

		int rand=cipher[0];
		r=cipher[cipher.length-1];

		int key2=r;
		int tmp=r;

		for(int i=1;i<cipher.length-1;i++) {
			tmp=(int)cipher[i];
			cipher[i]^=rrotate(r,i);
			r=tmp;
		}

		r=key2;
		for(int i=1;i<cipher.length-1;i++) {

			tmp=(int)cipher[i];
			cipher[i]^=r;
			r=tmp;

		if(i%2==0)  {

			int bit1=(int)((cipher[i]<<16));
			cipher[i]>>=16;
			cipher[i]|=bit1;

		}
		else {


			cipher[i]^=0xFFFFFFFF;
			int bit1=(int)((cipher[i]>>24)&0xff);
			int bit2=(int)((cipher[i]>>16)&0xff);
			int bit3=(int)((cipher[i]>>8)&0xff);
			int bit4=(int)(cipher[i]&0xff);
			cipher[i]=bit3|(bit4<<8);
			cipher[i]|=((bit1<<16)|(bit2<<24));

			cipher[i]^=0xFFFFFFFF;



		}

		}

		char string[]=new char[cipher.length-2];
		for(int i=1;i<cipher.length-1;i++)
		{
			string[i-1]=(char)(cipher[i]-rand);
		}

		return new String(string); 
	}



// 32 bit mask를 만든다.
// 여기서 int형이 32비트라고 자명하고 있기 때문에 다른 모듈에서는
// 수정을 해줘야 한다.
private int highmask(int left)
{
    return (int)(0xFFFFFFFF << (32-left));
}
private int lowmask(int right)
{
    return (int) (0xFFFFFFFF >>> (32-right));
}


// "value"를 오른쪽(right) 방향으로 회전한다.
private int rrotate(int value,int move)
{
    // A move over 31 wraps, so 33 becomes 1.
    if (move > 31)
	 move %= 32;

    return (int)( value >>> move | (lowmask(32-move) & value) << (32-(value>>>move)));
}

	Applet applet;
	int tempCipher[];

	public int[] getCipher() {
	 return tempCipher;
	}


	private String getEncrypted() {
		String str=new String();
		for(int i=0;i<tempCipher.length;i++) {
			// Negative words are written as their magnitude, so their sign is not kept in this
			// string.
			str+=Integer.toString((tempCipher[i]<0 ? -tempCipher[i] : tempCipher[i]));

			if(i+1<tempCipher.length)
				str+="=";
		}

		return str;
	}

	public String EncryptString(String str) {
		int tmp[]=encrypt(str);
		// Keeps a copy in tempCipher so that getCipher returns the ints behind the last string.
		tempCipher=new int[tmp.length];

		for(int i=0;i<tmp.length;i++)
			tempCipher[i]=tmp[i];

		return getEncrypted();
						
	}
}
