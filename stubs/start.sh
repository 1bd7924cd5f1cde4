#!/usr/bin/env bash
# Starts the stand-in servers of stubs/server.py on ports 80 and 443 of this machine. The
# certificate for shop.example is made here, and the test JVM trusts it through
# stubs/run/truststore.jks (see the surefire argLine in pom.xml).
set -e
cd "$(dirname "$0")"
mkdir -p run
if [ ! -f run/truststore.jks ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=shop.example \
		-addext subjectAltName=DNS:shop.example -keyout run/shop.key -out run/shop.crt 2>/dev/null
	keytool -importcert -noprompt -alias shop -file run/shop.crt -keystore run/truststore.jks \
		-storepass changeit >/dev/null 2>&1
fi
[ -f run/server.pid ] && kill "$(cat run/server.pid)" 2>/dev/null || true
python3 server.py "$PWD/run" >run/server.log 2>&1 &
echo $! >run/server.pid
for i in $(seq 50); do
	(exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && exit 0
	sleep 0.1
done
echo "stand-ins did not start:"; cat run/server.log; exit 1
