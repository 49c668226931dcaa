/*
 * Encodes and decodes the unbind message, which carries only a message ID and an empty body tagged
 * 0x42, and needs no reply. The full-stream constructor buffers every byte into bercode and then
 * decodes the ID from that copy. changeID regenerates bercode with constructMsg whenever the ID
 * changes, while send always re-encodes from the current ID.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.Eobj;
import com.jaltatia.ldap.util.ldapcdr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * LDAP unbind request.
 */
public class UnbindRequest extends LDAPRequest {


  /**
  * Parse a UnbindRequest from an inputstream.
  */
  public UnbindRequest(InputStream is)  throws IOException{
    byte b=0;
    DataInputStream din=new DataInputStream(is);
    ByteArrayOutputStream bos=new ByteArrayOutputStream();
    DataOutputStream dos=new DataOutputStream(bos);

    // Consumes everything up to the end of the stream, including any bytes after this message.
    while (true){
      try{
        b=din.readByte();
      }catch(EOFException e){
        break;
      }
      dos.write(b);
    }

    // The raw bytes are kept as bercode and parsed from a separate in-memory stream.
    this.bercode=bos.toByteArray();
    dos.close();
    bos.close();
    DataInputStream tdin=new DataInputStream(new ByteArrayInputStream(this.bercode));

    // The outer tag is needed by the second decode.
    int tag=tdin.readByte();

    // The first decoded value is read only to advance the stream; its integer is discarded.
    Eobj tEobj=ldapcdr.decode(tdin, false, 0);
    ((Integer)tEobj.getData()).intValue();
    // Decoding with the outer tag yields the message ID.
    tEobj=ldapcdr.decode(tdin, true, tag);
    this.ID=((Integer)tEobj.getData()).intValue();
    // Steps over two bytes, the same count as the 0x42 tag plus the one-byte zero length that
    // constructMsg writes after the ID.
    tdin.readByte();
    tdin.readByte();
  }


  /**
  * Parse a UnbindRequest from an inputstream partially.
  * the parameters are passed in.
  */
  public UnbindRequest(InputStream is,int len,int idn,int MsgType) throws IOException{
    DataInputStream din=new DataInputStream(is);
    // The caller has already read the header; one body byte is consumed here.
    this.ID=idn;
    din.readByte();
  }


  /**
  * Construct an "UnbindRequest" with nothing in it.
  */
  public UnbindRequest(){
    super();
  }

  public void  changeID(int msgid)  throws IOException {
    // Skips re-encoding when the ID is unchanged.
    if (this.ID==msgid)
      return;
    this.ID=msgid;
    this.bercode=constructMsg();
  }

  private byte[] constructMsg(){
    byte tB1[]=null;
    byte temBA[]=null;
    byte ret[]=null;
    // 126 is only the initial buffer size; the stream grows as needed.
    ByteArrayOutputStream bos=new ByteArrayOutputStream(126);
    DataOutputStream out=new DataOutputStream(bos);
    try{
      tB1=ldapcdr.encodeLen(0);
      int l1=tB1.length;

      // temBA is the 0x42 tag followed by the encoded zero length, e.g. a one-byte length gives
      // lBA 2.
      int lBA=1+l1;
      temBA=new byte[lBA];

      temBA[0]=0x42;	// 66, which means "UNBIND"

      System.arraycopy(tB1, 0, temBA, 1, l1);


      out.writeByte(0x30);
      tB1=ldapcdr.encodeInt(this.ID, true);
      // The length after 0x30 covers the ID bytes plus temBA.
      ldapcdr.encodeLen(out,tB1.length+temBA.length);

      out.write(tB1);
      out.write(temBA);

      ret=bos.toByteArray();

      out.close();
      bos.close();
    }catch(IOException e){
      System.err.println("UnbindRequest.constructMsg() : "+e.toString());
    }
    return ret;
  }

  public int getType() throws IOException{
    // 66 is 0x42, the same tag constructMsg writes for the body.
    return 66;
  }

  public void send(OutputStream os)  throws IOException{
    os.write(this.constructMsg());
  }

  //no reply message has to be received
  public boolean requireResponse()
  {
    return false;
  }

  public void printMsg()
  {
    MessagePrinter.printBegin("UnbindRequest");
    MessagePrinter.printContent("ID", this.ID);
    MessagePrinter.printEnd("UnbindRequest");
  }

  public void printMsg(OutputStream os)
  {
    MessagePrinter.setOutputStream(os);
    this.printMsg();
  }
}
