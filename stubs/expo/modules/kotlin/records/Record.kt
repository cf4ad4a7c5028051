// Stand-in for Expo's Record: the marker of a class that crosses to JavaScript as an object.
package expo.modules.kotlin.records

interface Record
