/*
 * Fixed set of recipient categories, ids 1–4, each paired with a Japanese label. getAll builds
 * fresh objects on every call.
 */
package jp.veltevo.nengacore.model;

public class RecipientType
{
	private int id;
	private String label;
	
	public RecipientType(int id, String label)
	{
		this.id = id;
		this.label = label;
	}
	
	public static RecipientType[] getAll()
	{
		return new RecipientType[]
		{
			new RecipientType(1, "ビジネス"),
			new RecipientType(2, "友達"),
			new RecipientType(3, "親戚"),
			new RecipientType(4, "喪中・寒中")
		};
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getLabel()
	{
		return label;
	}
}
