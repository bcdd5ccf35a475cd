#!/usr/bin/env bash
# Starts the real ZooKeeper (localhost:2181) and Kafka broker (localhost:9092) from the kafka jars
# that spring-kafka-test brings; data in a temp folder; runs in the foreground until stopped.
set -euo pipefail
cd "$(dirname "$0")/.."
data=$(mktemp -d)
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$data/cp.txt"
cp=$(cat "$data/cp.txt")
printf 'dataDir=%s/zk\nclientPort=2181\nadmin.enableServer=false\n' "$data" > "$data/zk.properties"
printf '%s\n' broker.id=0 listeners=PLAINTEXT://localhost:9092 zookeeper.connect=localhost:2181 \
    "log.dirs=$data/kafka" offsets.topic.replication.factor=1 transaction.state.log.replication.factor=1 \
    transaction.state.log.min.isr=1 group.initial.rebalance.delay.ms=0 > "$data/server.properties"
echo '<configuration><appender name="O" class="ch.qos.logback.core.ConsoleAppender"><encoder><pattern>%d %-5level %logger{20} - %msg%n</pattern></encoder></appender><root level="INFO"><appender-ref ref="O"/></root></configuration>' > "$data/logback.xml"
export JAVA_TOOL_OPTIONS="-Dlogback.configurationFile=$data/logback.xml"
java -cp "$cp" org.apache.zookeeper.server.quorum.QuorumPeerMain "$data/zk.properties" &
zk=$!
trap 'kill $zk $kafka 2>/dev/null; wait; rm -rf "$data"' EXIT
sleep 3
java -cp "$cp" kafka.Kafka "$data/server.properties" &
kafka=$!
wait $kafka
