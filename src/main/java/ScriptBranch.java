//extends 继承，继承父类的公有属性和方法 ，子继承父 
public class ScriptBranch extends ScriptNode {
	
	/**
	 * Both fields start at -1 until assigned.
	 */
	public int byteParam = -1;
	
	public int caseParam = -1;
}
