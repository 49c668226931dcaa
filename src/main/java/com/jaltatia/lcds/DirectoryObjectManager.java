package com.jaltatia.lcds;

import com.jaltatia.mode.card;

public interface DirectoryObjectManager {

	/*<description>Logs in to the directory server, returning a session object which is used thereafter. flags is a bitmask determining the type of session being initiated. Not all directory implementations support sessions.</description>*/

	public DirectorySession StartDirectorySession(String user, String password, int flags) throws SessionsNotSupported, DirectoryAccessError;

	/*<description>
	 * getObjects retrieves table or directory objects from the directory server. Object name and type may
	 * be specified as filtering keys. If
	 * the attrs variable is non-null, then its contents determine the fields which will be used in each
	 * object returned. Otherwise, some arbitrary number of the object's base fields are returned.
	 * </description>*/

	public DirectoryObject[] getObjects(DirectorySession s,	String objectType, String type, String[] attrs, String filter, card[] objects, long sizeLimit) throws DirectoryAccessError;

	/*<description> getObject returns a card containing the object of given name and type.</description>*/

	public card getObject(DirectorySession s, String objectName, String objectType) throws DirectoryAccessError;

	/*<description>createObject creates a specified object of name and type.</description>*/

	public card createObject(DirectorySession s, String objectName, String objectType, DirectoryField[] objectFields) throws ObjectExists, DirectoryAccessError;

	/*<description>deleteObject deletes the specified object of name and type.</description>*/

	public void deleteObject(DirectorySession s, String objectName, String objectType) throws UnknownObject, DirectoryAccessError;

	/*<description> EndDirectorySession terminates the given directory session, optionally performing a commit first. This
	 *is necessary because some directory implementations support transactions.</description>*/

	public void EndDirectorySession(DirectorySession s, boolean commit) throws InvalidSession, CommitFailure, SessionsNotSupported, DirectoryAccessError;

	/*<description> CommitUpdates commits all pending updates in the given directory session to the directory,
	 *ending the current transaction. </description>*/

	public void CommitUpdates(DirectorySession s) throws InvalidSession, SessionsNotSupported, CommitFailure, DirectoryAccessError;

	/*<description> RollbackUpdates rolls back all pending updates in the given directory session to the directory, ending
	 *the current transaction. </description>*/

	public void RollbackUpdates(DirectorySession s) throws InvalidSession, SessionsNotSupported, RollbackFailure, DirectoryAccessError;

	/*<description>createObject creates a specified object of name and type.</description>*/

	public card createObject(DirectorySession s, String objectName, String objectType) throws ObjectExists, DirectoryAccessError;

	/*<description>modifyObject applies the given field modifiers to an object.</description>*/

	public void modifyObject(DirectorySession s, String objectName, String objectType, DirectoryFieldModifier[] objectFields) throws UnknownObject, InvalidModifier, DirectoryAccessError;

	/*<description>copyObject copies an existing object to a new one.</description>*/

	public void copyObject(DirectorySession s, String fromObjectName, String fromObjectType, String toObjectName) throws UnknownObject, ObjectExists, DirectoryAccessError;

	/*<description>renameObject renames an object.</description>*/

	public void renameObject(DirectorySession s, String oldObjectName, String oldObjectType, String newObjectName) throws UnknownObject, ObjectExists, DirectoryAccessError;

	/*<description>objectTypeExists determines if an object type exists in a directory.</description>*/

	public boolean objectTypeExists(DirectorySession s, String objectType) throws DirectoryAccessError;

	/*<description>checkObject determines if an object of the specified name and type exists.</description>*/

	public boolean checkObject(DirectorySession s, String objectName, String objectType, DirectoryField attribute) throws DirectoryAccessError;

	/*<description>listObjectsOfType enumerates all objects of the specified type.</description>*/

	public String[] listObjectsOfType(DirectorySession s, String objectType) throws DirectoryAccessError;

	/*<description>getObjectByAttrValueName determines if an object exists, by testing for the existence of an attr with the specified value name.</description>*/

	public String[] getObjectByAttrValueName(DirectorySession s, String valueAttrName, String attrValueName, String objectType) throws DirectoryAccessError;

	/*<description>addAttribute adds a specified attribute to an object.</description>*/

	public void addAttribute(DirectorySession s, String objectName, String objectType, String attributeName) throws AttributeExists, UnknownObject, DirectoryAccessError;

	/*<description>deleteAttribute deletes a specified attribute from an object.</description>*/

	public void deleteAttribute(DirectorySession s, String objectName, String objectType, String attributeName) throws UnknownAttribute, UnknownObject, DirectoryAccessError;

	/*<description>getAttributeValues retrieves the values of the specified attribute of an object.</description>*/

	public card[] getAttributeValues(DirectorySession s, String objectName, String objectType, String attributeName) throws UnknownObject, UnknownAttribute, DirectoryAccessError, DataReadError;

	/*<description>getAttributes retrieves the requested fields of the data model for an object.</description>*/

	public DirectoryField[] getAttributes(DirectorySession s, String objectName, String objectType, String[] attributes) throws UnknownObject, DirectoryAccessError, DataReadError;

	/*<description>listAttributes retrieves a listing of the attributes of an object.</description>*/

	public String[] listAttributes(DirectorySession s, String objectName, String objectType) throws UnknownObject, DirectoryAccessError;

	/*<description>getAttributeValue retrieves either the field or a subfield based on the supplied valueName of the supplied valueAttrName.</description>*/

	public card getAttributeValue(DirectorySession s, String objectName, String objectType, String rowName, String valueAttrName) throws UnknownObject, UnknownAttribute, DirectoryAccessError, DataReadError;

	/*<description>insertAttributeValue inserts an attribute and a value to an object.</description>*/

	public void insertAttributeValue(DirectorySession s, String objectName, String objectType, String rowName, card newRecord) throws UnknownObject, UnknownAttribute, DirectoryAccessError;

	/*<description>updateAttributeValue updates an attribute value of an object.</description>*/

	public void updateAttributeValue(DirectorySession s, String objectName, String objectType, String rowName, card newRecord) throws UnknownObject, UnknownAttribute, UnknownAttributeValueName, DirectoryAccessError, DataWriteError;

	/*<description>deleteAttributeValue deletes a specified attribute value from an object.</description>*/

	public void deleteAttributeValue(DirectorySession s, String objectName, String objectType, String attrName, String oldAttrValueName) throws UnknownObject, UnknownAttribute, UnknownAttributeValueName, DirectoryAccessError;

	/*<description>clearAttributeValue clears the value of the specified attribute of an object.</description>*/

	public void clearAttributeValue(DirectorySession s, String objectName, String objectType, String attrName) throws UnknownObject, UnknownAttribute, DirectoryAccessError;

	/*<description>cleanUp releases unused resources held by the directory manager.</description>*/

	public void cleanUp() throws DirectoryAccessError;

	/*<description>optimize is invoked if the interface has anything to optimize.</description>*/

	public void optimize() throws DirectoryAccessError;

	/*<description>shutdown is called if the directory manager needs to go offline completely, so that it can free up all resources held or perform some last-minute tasks.</description>*/

	public void shutdown() throws DirectoryAccessError;
}
