// Stand-in for Play Billing's marker type of the query builder's constructor (outside code, renamed library).
package query;

public final class BuilderTag {
}
