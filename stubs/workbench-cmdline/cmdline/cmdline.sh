#!/bin/sh
# Stand-in for the performance workbench's command line (TEST_WORKBENCH_HOME/cmdline/cmdline.sh),
# as launched by 022_surefireprovider's PTProvider: takes its "-name value" arguments (-quiet alone),
# "runs" the schedule/suite/aftsuite by reading its verdict from the file's "verdict=" line, writes a
# log holding the --VERDICT= line and prints where that log is.
while [ $# -gt 0 ]; do
  case "$1" in
    -quiet) shift; continue ;;
    -workspace) ws=$2 ;;
    -project) proj=$2 ;;
    -schedule|-suite|-aftsuite) test=$2 ;;
  esac
  shift 2
done
file=$test
[ -f "$file" ] || file=$ws/$proj/$test
if [ ! -f "$file" ]; then
  echo "Test not found: $test" >&2
  exit 1
fi
verdict=$(sed -n 's/^verdict=//p' "$file" | head -n 1)
log=$(mktemp "${TMPDIR:-/tmp}/cmdline-XXXXXX.log")
{
  echo "Running $proj/$test in workspace $ws"
  [ -n "$verdict" ] && echo "--VERDICT=$verdict - test finished at: $(date)"
} > "$log"
echo "Further information about execution can be found in : $log"
