/*
 * Node of a doubly linked list of message handlers: each node holds one handler plus next and
 * previous links, and the list owner sets the previous link through setPrev because the
 * constructor fills in only the next one.
 */
package com.jaltatia.edg.logging;

class MsgHandlerRef
{
	private MessageHandler    m_theHandler;
	private MsgHandlerRef	  m_nextRef;
	private MsgHandlerRef	  m_prevRef;

	public MsgHandlerRef( MessageHandler handler, MsgHandlerRef nextRef )
	{
		m_nextRef = null;
		m_prevRef = null;
		m_theHandler = handler;
		m_nextRef = nextRef;
	}

	public MessageHandler getHandler()
	{
		return m_theHandler;
	}

	public void setNext( MsgHandlerRef next )
	{
		m_nextRef = next;
	}

	public void setPrev( MsgHandlerRef prev )
	{
		m_prevRef = prev;
	}

	public MsgHandlerRef getNext()
	{
		return m_nextRef;
	}

	public MsgHandlerRef getPrev()
	{
		return m_prevRef;
	}

	/**
	 * Clears the handler and both links of this node only; the neighbouring nodes still point at
	 * it until their own links are reset.
	 */
	public void Release()
	{
		m_theHandler = null;
		m_nextRef = null;
		m_prevRef = null;
	}
}
