package com.jaltatia.ldap.messages;

import com.jaltatia.edg.logging.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * SearchResult is a class that splits and encapsulates the entries received.
 * Take a look at the differences between SearchRequest, SearchResponse and
 * SearchResult. In the constructor, it "splits" and encapsulates the received
 * entries into SearchResponse[] and last one is SearchResponse with LDAPResult;
 * and maintain an LDAPResult for the result status.Used to recieve multiple  search Entries
*
*
 */


public class SearchResult extends LDAPResponse {
  public SearchResponse entry[] = null;
  public SearchResponse resultStatus=null;
  public int numberofentry=0;
  static final int VinitialCap=100;


  //this is the increment amount when expand the capacity of vector
  static final int VcapInc=70;

  public SearchResult(){
  	super();
  }

  /**
  * Construct an SearchResult object from a SearchResponse[].
  * the last SearchResponse is assumed to contain LDAPResult;
  * others are SearchResponse.
  */
  public SearchResult(SearchResponse rs[]){
    super();
    if (rs==null || rs.length <= 0)    {
      return ;
    }
    SearchResponse endStat=rs[rs.length-1];
    if (endStat.getLDAPResult()==null)    {
    	Message.Error("SearchResult.SearchResult()\t:\tNo Search\tstatus information found!");
      return ;
    }
    entry=new SearchResponse[rs.length-1];
    for (int i=0;i<entry.length;i++){
      entry[i]=rs[i];
    }
    resultStatus=endStat;
    this.result=endStat.getLDAPResult();
    this.numberofentry=entry.length;
  }

  /**
  * Construct an SearchResult object from a inputstream.
  * the last SearchResponse is assumed to contain LDAPResult;
  * others are SearchResponse.
  */
  public SearchResult(InputStream is){
    super();
    Vector temV=new Vector(VinitialCap,VcapInc);
    LDAPMessage msg=null;

    boolean gotresult=false;
    int count=0;
    while (!gotresult)    {
      try{
      	msg=LDAPMessage.receive(is);
      }catch(IOException e){
        continue;
      }
      if (msg instanceof SearchResponse)      {
        SearchResponse rtn=null;
        LDAPResult lr=((SearchResponse) msg).getLDAPResult();
        if (lr!=null)        {
          gotresult=true;
          resultStatus=(SearchResponse) msg;
    		  result=lr;
          continue;
        }
        temV.addElement((SearchResponse)msg);
        count++;
        continue;
      }
      Message.Warning("Received unknown search response: "+msg);
    }
    this.numberofentry=count;
    entry=new SearchResponse[count];
    for (int i=0; i<count; i++)
      this.entry[i]=(SearchResponse)temV.elementAt(i);

  }

  public int getType() throws IOException    {
    return 69;
  }

  public void send(OutputStream os) throws IOException    {
    try{
      for (int i=0;i<numberofentry;i++){
        entry[i].send(os);
      }
      resultStatus.send(os);
    }catch (IOException e){
      Message.Error("SearchResult.send\texception\t:\t"+e.getMessage() );
    }
  }

  public int getResultCode(){
    return this.result.getResultCode();
  }

  public int getNemofEntry(){
    return numberofentry;
  }

  public SearchResponse[] getEntry() throws IOException  {
    return entry;
  }
}
