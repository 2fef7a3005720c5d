/*
 * Contract for damage receivers that also report their team.
 */
package Utils.collision;

public interface iCollisionCallback {

    public boolean DamageCallback(float damage);
    public int GetTeam();
}
