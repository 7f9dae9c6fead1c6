/*
 * Makes HostPort another name for Target, with no type of its own.
 */
package app.xray

typealias HostPort = Target
