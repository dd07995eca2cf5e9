/*
 * Holds one document entry: title, description, document type, link and an optional id.
 */
package cco.DrugFormulary;

public class DetailedItem
{

	private String theTitle;
	private String theDescription;
	private String theDocumentType;
	private String theLink;
	private String id;
	
	//When a new detailed item has been created run this method
	public DetailedItem(String theTitle, String theDescription, String theDocumentType, String theLink)
	{
		this.theTitle = theTitle;
		this.theDescription = theDescription;
		this.theDocumentType = theDocumentType;
		this.theLink = theLink;
	}
	
	/**
	 * Only this constructor sets id; items built with the four-argument constructor return null
	 * from getTheId.
	 */
	public DetailedItem(String theTitle, String theDescription, String theDocumentType, String theLink, String id)
	{
		this.theTitle = theTitle;
		this.theDescription = theDescription;
		this.theDocumentType = theDocumentType;
		this.theLink = theLink;
		this.id = id;
	}
	
	public String gettheTitle()
	{
		return this.theTitle;
	}
	
	public String gettheDescription()
	{
		return this.theDescription;
	}
	
	public String gettheDocumentType()
	{
		return this.theDocumentType;
	}
	
	public String gettheLink()
	{
		return this.theLink;
	}
	
	public String getTheId()
	{
		return this.id;
	}
}
