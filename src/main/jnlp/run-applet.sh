#!/bin/sh
# Starts the client applet in the applet host javaws (Debian package icedtea-netx), with the
# server program running on this machine. The jar and the JNLP file are served from this
# machine on port 8000; the host's own configuration, kept in target/applet, grants the
# sandboxed applet the connection to the server's port 1981 (galrivio-client.policy).
set -e
cd "$(dirname "$0")/../../.."
dir=$PWD/src/main/jnlp
mkdir -p target/applet/icedtea-web
cp "$dir/galrivio-client.jnlp" target/
echo "deployment.system.security.policy=file:$dir/galrivio-client.policy" \
  > target/applet/icedtea-web/deployment.properties
(cd target && exec python3 -m http.server 8000 --bind 127.0.0.1 > applet/http.log 2>&1) &
trap 'kill $!' EXIT
sleep 1
XDG_CONFIG_HOME=$PWD/target/applet javaws http://127.0.0.1:8000/galrivio-client.jnlp
