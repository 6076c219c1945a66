/*
 * Mutable record of one character's position, slot, hp, arm, kind, level, sprite and alive flag;
 * every field is public and writable directly, and each getter only reads one back.
 */
package unnamed;

/**
 * 角色属性
 */
public final class CharacterStats 
{
	public int x, y, slot;
	public int hp, arm;
	public int kind, level;
	public Sprite sprite;
	public boolean alive;

	public final int getX() 
	{
		return this.x;
	}

	public final int getY() 
	{
		return this.y;
	}

	public final int getHp() 
	{
		return this.hp;
	}

	public final int getArm() 
	{
		return this.arm;
	}

	public final int getLevel() 
	{
		return this.level;
	}

	public final int getKind() 
	{
		return this.kind;
	}

	public final int getSlot() 
	{
		return this.slot;
	}

	public final Sprite getSprite() 
	{
		return this.sprite;
	}

	public final boolean isAlive() 
	{
		return this.alive;
	}
}
