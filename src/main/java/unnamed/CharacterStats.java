package unnamed;

/**
 * 角色属性
 */
public final class CharacterStats 
{
	public int attack, defense, speed;
	public int hp, maxHp;
	public int mp, maxMp;
	public Sprite weapon;
	public boolean alive;

	public final int getAttack() 
	{
		return this.attack;
	}

	public final int getDefense() 
	{
		return this.defense;
	}

	public final int getHp() 
	{
		return this.hp;
	}

	public final int getMaxHp() 
	{
		return this.maxHp;
	}

	public final int getMaxMp() 
	{
		return this.maxMp;
	}

	public final int getMp() 
	{
		return this.mp;
	}

	public final int getSpeed() 
	{
		return this.speed;
	}

	public final Sprite getWeapon() 
	{
		return this.weapon;
	}

	public final boolean isAlive() 
	{
		return this.alive;
	}
}
