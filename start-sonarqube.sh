#!/usr/bin/env bash
# Builds the plug-in, deploys it into SonarQube 9.9.8 (from Maven Central, under target/) and starts SonarQube.
set -euo pipefail
cd "$(dirname "$0")"
VERSION=9.9.8.100196
HOME_DIR=target/sonarqube/sonarqube-$VERSION
PID_FILE=target/sonarqube.pid

mvn -B -q package -DskipTests
if [ ! -d "$HOME_DIR" ]; then
	mvn -B -q dependency:unpack -Dartifact=org.sonarsource.sonarqube:sonar-application:$VERSION:zip \
		-DoutputDirectory=target/sonarqube
fi
if [ -f "$PID_FILE" ] && kill "$(cat "$PID_FILE")" 2>/dev/null; then
	while kill -0 "$(cat "$PID_FILE")" 2>/dev/null; do sleep 1; done
fi
rm -f "$HOME_DIR"/extensions/plugins/sonar-project-tag-plugin-*.jar
cp target/sonar-project-tag-plugin-*.jar "$HOME_DIR/extensions/plugins/"

run=()
if [ "$(id -u)" = 0 ]; then
	# Elasticsearch refuses to run as root.
	id sonarqube >/dev/null 2>&1 || useradd --system --no-create-home sonarqube
	chown -R sonarqube "$HOME_DIR"
	run=(runuser -u sonarqube --)
fi
(cd "$HOME_DIR" && exec "${run[@]}" java -jar lib/sonar-application-$VERSION.jar >logs/console.log 2>&1) &
echo $! >"$PID_FILE"

echo "Waiting for SonarQube..."
for _ in $(seq 1 300); do
	if curl -sf http://localhost:9000/api/system/status | grep -q '"status":"UP"'; then
		echo "SonarQube is up at http://localhost:9000 (admin/admin)."
		echo "Stop it with: kill $(cat "$PID_FILE")   (process id also in $PID_FILE)"
		exit 0
	fi
	sleep 2
done
echo "SonarQube did not come up; see $HOME_DIR/logs" >&2
exit 1
