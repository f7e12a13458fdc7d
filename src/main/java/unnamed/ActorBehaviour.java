/*
 * Animator for an actor that also keeps its own Actor-typed reference to it.
 */
package unnamed;

public class ActorBehaviour extends Animator
{
  Actor actor;

  public ActorBehaviour(Actor actor)
  {
    super(actor);
    this.actor = actor;
  }
}
