package games.my.mrgs.authentication

/** A signed-in My.Games user. */
class MRGSUser(val userId: String)
