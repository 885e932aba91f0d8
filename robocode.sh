#!/bin/sh
# Starts Debian's Robocode with the robot built from this checkout (target/classes) as a
# development path. Robocode's working folder is target/robocode, laid out once from the package.
# Usage: ./robocode.sh [Robocode's options], e.g. ./robocode.sh -battle battles/one-on-one.battle
set -e
here=$(cd "$(dirname "$0")" && pwd)
home="$here/target/robocode"
if [ ! -d "$home/robots" ]; then
	mkdir -p "$home/config"
	cp -r /usr/share/games/robocode/robots /usr/share/games/robocode/battles "$home"
	echo "robocode.options.development.path=$here/target/classes" > "$home/config/robocode.properties"
fi
exec java -Xmx512M -DWORKINGDIRECTORY="$home" \
	--add-opens java.base/sun.net.www.protocol.jar=ALL-UNNAMED \
	-cp /usr/share/java/robocode.jar robocode.Robocode "$@"
