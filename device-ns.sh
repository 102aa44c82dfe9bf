#!/bin/bash
# Runs a command where the phone's device paths are writable folders of its own: in a private
# mount namespace, with an empty tmpfs over /sys/devices/virtual, /sys/class, /sys/module, /data
# and /system. The mounts vanish when the command ends. Needs root.
set -e
if [ "$1" != "--inside" ]; then
    exec unshare -m "$0" --inside "$@"
fi
shift
mkdir -p /data /system
for dir in /sys/devices/virtual /sys/class /sys/module /data /system; do
    mount -t tmpfs none "$dir"
done
exec "$@"
